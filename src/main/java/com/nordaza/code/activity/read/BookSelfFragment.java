/*
 * Shows the shelf of the user's books. Each show or pull-to-refresh reads the locally stored list
 * and builds the adapter once there are rows. If the network is up, it then fetches the server
 * list, copies local progress fields onto matching server entries, saves the merged list and
 * refreshes the adapter. loadState records whether the local read found books, and the network
 * callback uses it to decide between creating the adapter and updating the existing one. Tapping a
 * row opens the book if its unpacked map.xml exists and otherwise starts a download.
 */
package com.nordaza.code.activity.read;

import android.view.View;

import com.nordaza.code.activity.pay.LoginStateHelper;
import com.nordaza.code.activity.read.adapter.BaseFragment;
import com.nordaza.code.activity.read.bookself.BookSelfAdapter;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XListView;
import com.nordaza.xbzgz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: BookSelfFragment</p>
 */
public class BookSelfFragment extends BaseFragment implements XListView.OnRefreshListener {

	/**
	 * Holds the most recently created fragment. Each newInstance call replaces it.
	 */
	public static BookSelfFragment instance = null;
	
	private XListView listView = null;
	private BookSelfAdapter bookAdapter = null;
	private List<ReadBook> bookList = null;

	/**
	 * Is -1 before the first loadData, 0 when the local list is empty and 1 when it has books.
	 * refreshBookList and its network callback branch on it.
	 */
	private int loadState = -1;

	public static BookSelfFragment newInstance(ReadActivity readActivity) {
		// readActivity is assigned through the class name, so it is a static field and every
		// fragment reading it sees this activity.
		BookSelfFragment.readActivity = readActivity;
		instance = new BookSelfFragment();
		return instance;
	}
	
	public static BookSelfFragment newInstance() {

		instance = new BookSelfFragment();
		return instance;
	}

	@Override
	public View createView() {
		return View.inflate(getActivity(),
				R.layout.study_read_bookself_fragment_layout, null);
	}

	@Override
	public void initViews(View rootView) {
		listView = (XListView) rootView.findViewById(R.id.bookself_listview);
		listView.setOnRefreshListener(this);
		listView.setRefreshTime("2000");
		listView.setPullLoadEnable(false);

	}

	@Override
	public void onShow() {
		super.onShow();
		LoginStateHelper.getInstance();
		if(LoginStateHelper.isLoggedIn()) {
			
		}
		
		loadData();

	}

	private void setupAdapter(List<ReadBook> list) {
		// The click listener reads bookList when the click happens, not the list passed in, so
		// after a refresh a position indexes into the latest list.
		bookAdapter = new BookSelfAdapter(getActivity(), new BookSelfAdapter.BookSelfItemListener() {
			@Override
			public void onItemClick(int position) {
				if (!CheckUtil.isEmpty(bookList)) {
					openBook(bookList.get(position));
				}
			}
		});
		// With an empty list the new adapter is built but not attached, so the list view keeps
		// whatever adapter it already had.
		if (!CheckUtil.isEmpty(list)) {
			bookAdapter.setBookList(list);
			listView.setAdapter(bookAdapter);
		}
		listView.setPullLoadEnable(false);
	}

	@Override
	public void onRefresh() {
		loadData();
		// stopRefresh runs as soon as loadData returns, before the network callback arrives, so
		// the pull indicator closes while the server request may still be pending.
		listView.stopRefresh();
	}

	@Override
	public void loadData() {
		if(CheckUtil.isEmpty(bookList)){
			bookList = null;
			bookList = new ArrayList<ReadBook>();
		}
		
		bookList = ReadBook.getSelfBookList();
		
		// A null or empty local result sets state 0 and leaves any existing adapter untouched. A
		// non-empty result creates the adapter only when none exists yet.
		if(CheckUtil.isEmpty(bookList)||bookList.size()<=0){
			loadState = 0;	
		}else{
			if(CheckUtil.isEmpty(bookAdapter)){
				setupAdapter(bookList);
			}
			loadState = 1;	
		}
		refreshBookList();
	}
	
	public void openBook(ReadBook book) {
		String basePath = KutingshuoLibrary.getInstance().getBookPath();
		DebugConfig.getInstance();
		// The path is the base path plus
		// curriculum_<curriculumId>_book_<id>_unit_<unitId>/map.xml. For example, curriculum 3,
		// book 12 and unit 5 give curriculum_3_book_12_unit_5/map.xml under the base path.
		String bookPath = basePath+"curriculum_"+DebugConfig.curriculumId+"_book_"+book.getId()+"_unit_"+book.getUnitId()+"/map.xml";
		File f = new File(bookPath);
		if(f.exists()){
			readCallback.openReadBook(book);
		}else{
			// When map.xml is missing, the unit's zip is downloaded instead of opening the book,
			// and the book object is passed along with the request.
			FileLoadInfo.downLoadUtilZipRead(getActivity(),book.getUnitId(),book.getId(),book.name, book);
		}

	}
	
	/**
	 * 加载网络数据
	 */
	private void refreshBookList() {
		// Offline with state 1, the locally read list is simply rebound. Offline with state 0 and
		// no books, the no-network message is shown. Any other combination does nothing.
		if (!BaseActivity.isNetworkAvailable(getActivity())) {
			//没网,老数据
			if(loadState ==1&&!CheckUtil.isEmpty(bookList)&&!CheckUtil.isEmpty(bookAdapter)){
				bookAdapter.setBookList(bookList);
				bookAdapter.notifyDataSetChanged();
			}else{
				if(loadState == 0&&CheckUtil.isEmpty(bookList)){
					//没网，没数据
					BaseActivity.showKnownMessageContext(getActivity(), "没有网络哦,\n快把网络打开吧!");	
				}
			}
		}else{
			try {
				// The boolean argument is true only when the read mode is 0.
				NetLoading.getInstance().getBookSelfList(getActivity(), ReadActivity.getReadMode() != 0 ? false:true, new NetRequest.NetRequestCallback() {
					
					@Override
					public void requestSuccess(Exception error, int code, String content,
							boolean isAsyn) {
						
						// Any code other than 200 shows a busy toast and leaves the list
						// unchanged.
						if (code == 200) {
							ReadBook readBook = ModelParser.parseModel(
									content, ReadBook.class);
							if(CheckUtil.isEmpty(bookList))
								bookList = new  ArrayList<ReadBook>();
							
							// A failed code check or null data returns without touching the list
							// or the adapter.
							if (!CheckUtil.isEmpty(readBook) && readBook.CheckCode()) {
								if(CheckUtil.isEmpty(readBook.data)){
									return;
								}

								// This merge path runs when local books exist. Every server entry
								// is reset to not-my-book, the current user's id and score -1.
								// Then the first local book with the same id lends its unit count,
								// read count and average score. For example, server book 7 with a
								// local book 7 scored 85 ends with 85, while server book 9 with no
								// local match keeps -1.
								if(!CheckUtil.isEmpty(Integer.valueOf(readBook.data.size()))&&!CheckUtil.isEmpty(bookList)){
									for (int i = 0; i < readBook.data.size(); i++) {
										readBook.data.get(i).iIsMyBook = 0;
										readBook.data.get(i).studentId = Token.getInstance().userMsgModel.id;
										readBook.data.get(i).aveScore = -1;
										if(!CheckUtil.isEmpty(bookList)){
											for(int j =0;j<bookList.size();j++){
												if(readBook.data.get(i).id.compareTo(bookList.get(j).id)==0){
													readBook.data.get(i).setUnitnum(bookList.get(j).getUnitnum());
													readBook.data.get(i).setReadnum(bookList.get(j).getReadnum());
													readBook.data.get(i).setAveScore(bookList.get(j).getAveScore());
													break;
												}
											}
										}
									}
									bookList.clear();
									bookList.addAll(readBook.data);
								}else{
									// With no local list, the server entries are taken as they
									// are, with the same defaults and no progress to copy.
									bookList.clear();
									bookList.addAll(readBook.data);
									for(int i =0;i<bookList.size();i++){
										bookList.get(i).iIsMyBook = 0;
										bookList.get(i).studentId = Token.getInstance().userMsgModel.id;
										bookList.get(i).aveScore = -1;
									}
								}


								// State 0 means no adapter was built from local data, so one is
								// created now. State 1 updates the existing adapter in place. Both
								// branches save the merged list before touching the adapter.
								if (loadState == 0 ) {
									ReadBook.saveOrUpdateList(bookList);
									setupAdapter(bookList);
								}else if (loadState == 1) {
									ReadBook.saveOrUpdateList(bookList);
									if (!CheckUtil.isEmpty(bookList)&&bookList.size()>0) {
										bookAdapter.setBookList(bookList);
										bookAdapter.notifyDataSetChanged();
									}
								}
							}
						} else {
							ToastUtil.toast("服务器繁忙,请稍候再试!");
						}
						
					}
				});
				
			} catch (Exception e) {
			}
			
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
