/*
 * Shows the store catalogue and a book-details popup. loadData fetches the list for the stored
 * user id, copies cart flags from the activity's shopping cart onto matching entries, and rebuilds
 * the adapter. Row buttons and popup buttons hand cart changes, purchases and opening to
 * readCallback. The popup is built once in initViews and refilled by showBookDetails for each
 * selected book, whose free and purchase flags decide which buttons appear. Opening a book checks
 * for its unpacked map.xml and downloads the unit when the file is missing.
 */
package com.nordaza.code.activity.read;

import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordaza.code.activity.pay.LoginStateHelper;
import com.nordaza.code.activity.read.adapter.BaseFragment;
import com.nordaza.code.activity.read.bookstore.BookStoreAdapter;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XListView;
import com.nordaza.xbzgz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: BookStoreFragment</p>
 * <p>Description:书城</p>
 */
public class BookStoreFragment extends BaseFragment implements XListView.OnRefreshListener{

	/**
	 * Holds the most recently created fragment. Each newInstance call replaces it.
	 */
	public static BookStoreFragment instance = null;

	private XListView listView = null;
	private LinearLayout fragmentLayout = null;
	private BookStoreAdapter adapter = null;
	/**
	 * Created with the fragment and then cleared and refilled in place, so the adapter, the cart
	 * sync and the popup all read the same list object.
	 */
	public List<ReadBook> bookList = new ArrayList<ReadBook>();

	/**
	 * Built once in initViews. showBookDetails rebuilds it only when it is null.
	 */
	private PopupWindow detailsPopup = null;
	private View detailsView = null;
	private LinearLayout detailsHeaderLayout = null;
	private LinearLayout dismissLayout = null;
    private ImageView coverImage = null;
    private ImageView buyStatusImage = null;
	private TextView nameText = null;
	private TextView buyCountText = null;
	private TextView priceText = null;
	private LinearLayout buyButtonLayout = null;
    private LinearLayout shoppingCartLayout = null;
    private LinearLayout purchaseLayout = null;
    private LinearLayout startReadLayout = null;
	private TextView introText = null;

	private ImageView eyeImage = null;
	private TextView actionText = null;
	/**
	 * The book whose details are showing. The popup's cart, buy and read buttons all act on it, so
	 * it must be set before any of them is clicked.
	 */
	private ReadBook selectedBook = null;

	private LinearLayout detailsFooterLayout = null;

	private TextView cartHintText = null;

	public static BookStoreFragment newInstance(ReadActivity readActivity) {
		BookStoreFragment.readActivity = readActivity;
		instance = new BookStoreFragment();
		return instance;
	}

	public static BookStoreFragment newInstance() {
		instance = new BookStoreFragment();
		return instance;
	}

	@Override
	public View createView() {
		return View.inflate(getActivity(),
				R.layout.study_read_bookstore_fragment, null);
	}

	@Override
	public void initViews(View rootView) {
		fragmentLayout = (LinearLayout) rootView.findViewById(R.id.bookstore_fragment_layout);
		listView = (XListView) rootView.findViewById(R.id.study_read_bookcity_listview);

		initDetailsPopup();
	}

	@Override
	public void onShow() {
		super.onShow();
		// Posting defers the focus request until the list view's queued work runs, instead of
		// requesting focus during onShow itself.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.requestFocus();
			}
		});
		loadData();

		LoginStateHelper.getInstance();
		if(LoginStateHelper.isLoggedIn()) {
			
		}
		
	}

	/**
	 * Builds a fresh adapter and attaches it. It is called after every successful load, so each
	 * refresh replaces the adapter and sets the refresh listener again.
	 */
	private void setupAdapter() {
		adapter = new BookStoreAdapter(getActivity(), new BookStoreAdapter.BookStoreItemListener() {

			@Override
			public void onReadClick(int position) {
				openBook(bookList.get(position));
			}

			// Acts only when readCallback is set. The cart change goes through readCallback, then
			// the cart flags are copied back from the activity's cart into bookList and the rows
			// are redrawn.
			@Override
			public void onShoppingCartClick(int position) {
				//加入购物车
				if(!CheckUtil.isEmpty(readCallback)) {
					readCallback.updateShoppingCart(false, bookList.get(position));
					syncShoppingCartState();
					adapter.setBookList(bookList);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onBuyClick(int position) {
				//立即购买
				readCallback.buyBook(bookList.get(position));
			}

			@Override
			public void onDetailsClick(int position) {
				//显示详情
				showBookDetails(bookList.get(position));
			}
		});
		adapter.setBookList(bookList);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setOnRefreshListener(this);
		listView.setRefreshTime("2000");
	}

	/**
	 * 同步购物车的状态
	 */
	public void syncShoppingCartState() {
		// For each store book, every cart entry with the same id copies its cart flag onto that
		// book. The outer loop stops once the match count reaches the cart size: a 2-item cart
		// matching store positions 0 and 3 stops at position 4. Books not in the cart keep their
		// existing flag. readActivity must be set before this runs.
		if(!CheckUtil.isEmpty(readActivity.shoppingCart) && !CheckUtil.isEmpty(readActivity.shoppingCart.data)) {
			int shoppingCartBookCount = 0;
			for(int i=0; i<bookList.size(); i++) {
				if(shoppingCartBookCount >= readActivity.shoppingCart.data.size()) {
					break;
				}

				for(int j=0; j<readActivity.shoppingCart.data.size(); j++) {
					if(bookList.get(i).id.compareTo(readActivity.shoppingCart.data.get(j).id) == 0) {
						bookList.get(i).setIsShoppingCar(readActivity.shoppingCart.data.get(j).getIsShoppingCar());
						shoppingCartBookCount++;
					}
				}
			}
		}
	}

	@Override
	public void loadData() {
		// The stored login user id, which defaults to an empty string, is sent with the request.
		// The boolean is true only in read mode 1.
		String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
		NetLoading.getInstance().getBookStoreList(getActivity(), userId, ReadActivity.getReadMode() == 1 ? true:false, new NetRequest.NetRequestCallback() {

			@Override
			public void requestSuccess(Exception error, int errorCode,
									   String jsonString, boolean isResultFromCache) {
				if (errorCode == 200) {
					ReadBook book = ModelParser.parseModel(jsonString, ReadBook.class);
					// Only a parsed response with a passing code check and non-null data replaces
					// the catalogue. Otherwise the previous list and adapter stay as they were.
					if (!CheckUtil.isEmpty(book) && book.CheckCode() && book.data != null) {
						bookList.clear();
						bookList.addAll(book.data);
						syncShoppingCartState();
						setupAdapter();
					}
				} else {
					ToastUtil.toast("服务器繁忙,请稍候再试");
				}
			}
		});
	}

	/**
	 * 初始化图书详情的弹出框
	 */
	private void initDetailsPopup() {
		detailsView = LayoutInflater.from(getActivity())
				.inflate(R.layout.study_read_bookstore_bookdetails_layout, null);
		// Scales the inflated layout by the library's screen scale before its views are looked up.
		RelayoutViewTool.relayoutViewWithScale(detailsView, Library.screenScale);

		dismissLayout = (LinearLayout) detailsView.findViewById(R.id.bookstore_bookdetails_dismiss_layout);
		buyStatusImage = (ImageView) detailsView.findViewById(R.id.bookdetails_isbuy_img);
		coverImage = (ImageView) detailsView.findViewById(R.id.bookstore_bookdetails_bookimg_iv);
		nameText = (TextView) detailsView.findViewById(R.id.bookstore_bookdetails_bookname_tv);
		buyCountText = (TextView) detailsView.findViewById(R.id.bookstore_bookdetails_already_bug_popple_tv);
		priceText = (TextView) detailsView.findViewById(R.id.bookstore_bookdetails_bookprice_tv);
		buyButtonLayout = (LinearLayout) detailsView.findViewById(R.id.bookstore_bookdetails_buy_layout);
        shoppingCartLayout = (LinearLayout) detailsView.findViewById(R.id.bookstore_bookdetails_shoppingcart_layout);
		cartHintText = (TextView) detailsView.findViewById(R.id.bookstore_add_shoppingcart_hint_tv);
        purchaseLayout = (LinearLayout) detailsView.findViewById(R.id.bookstore_buy_layout);
		startReadLayout = (LinearLayout) detailsView.findViewById(R.id.bookstore_bookdetails_startbook_layout);
        eyeImage = (ImageView) detailsView.findViewById(R.id.bookstore_bookdetails_eye);
		actionText = (TextView) detailsView.findViewById(R.id.bookstore_bookdetails_hint_tv);
		introText = (TextView) detailsView.findViewById(R.id.bookstore_bookdetails_tv);

		// Listeners are bound before the popup exists, and the ones that dismiss it check
		// detailsPopup for null when clicked.
		bindDetailsListeners();

		detailsPopup = new PopupWindow(detailsView,
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// An empty BitmapDrawable is given as the background, and outside touches are enabled
		// while the popup does not take focus.
		detailsPopup.setBackgroundDrawable(new BitmapDrawable());
		detailsPopup.setFocusable(false);
		detailsPopup.setOutsideTouchable(true);
		detailsPopup.setAnimationStyle(R.style.bookstore_bookdetails_animation);
	}

	/**
	 * 显示图书详情
	 * @param book 对应的图书
	 */
	private void showBookDetails(ReadBook book) {
		selectedBook = book;
		readCallback.setShowingPopup(detailsPopup, true);

		if (detailsPopup != null) {
            //图片
            if (CheckUtil.isEmpty(book.getPhoto())) {
                coverImage.setImageResource(R.mipmap.default_book_img);
            } else {
                DebugConfig.getInstance();
                // The cover URL is imageBaseUrl followed by the book's photo path. The default
                // cover is passed as a fallback and is shown directly when there is no photo.
                ImageLoading.getInstance().downLoadImage(coverImage, DebugConfig.imageBaseUrl + book.getPhoto(), R.mipmap.default_book_img, 0);
            }
            //名字
            nameText.setText(book.getName());
            //购买数量
            buyCountText.setText("已有" + book.getBuy_number() + "人购买");
            //价格
            priceText.setText("¥" + book.getPrice());
			// is_free and has_buy are string flags. is_free "1" is a paid book, is_free "0" a free
			// one, and has_buy "0" means not bought. A paid book not yet bought shows the buy and
			// cart buttons. A paid book already bought, or a free book, shows the read button with
			// a bought or free badge. Any other is_free value leaves the layouts as the previous
			// book set them.
			if(book.getIs_free().compareTo("1")==0) {
				//需要付费
                //isFree为1  表示收费 isBuy 0未购买   1已购买
                if (book.getHas_buy().compareTo("0") == 0) {
                    //未购买
                    buyStatusImage.setVisibility(View.GONE);
                    buyButtonLayout.setVisibility(View.VISIBLE);
                    startReadLayout.setVisibility(View.GONE);
                    // The cart label follows the book's cart flag in bookList: remove when the
                    // flag is set, add otherwise.
                    if (isInShoppingCart(selectedBook)) {
                        cartHintText.setText("移除");
                        cartHintText.setTextColor(getResources().getColor(R.color.stydy_read_deletecolor));
                    } else {
                        cartHintText.setText("添加");
                        cartHintText.setTextColor(getResources().getColor(R.color.stydy_read_addcolor));
                    }

                } else {
                    //已购买
                    buyButtonLayout.setVisibility(View.GONE);
                    startReadLayout.setVisibility(View.VISIBLE);
                    buyStatusImage.setVisibility(View.VISIBLE);
                    buyStatusImage.setBackgroundResource(R.mipmap.icon_study_read_bookstore_alreadybuy);
					updateStartReadButton();
				}
            } else if(book.getIs_free().compareTo("0")==0){
				//isFree 0 表示免费
				buyButtonLayout.setVisibility(View.GONE);
				startReadLayout.setVisibility(View.VISIBLE);
				buyStatusImage.setVisibility(View.VISIBLE);
				if(book.getHas_buy().compareTo("0")==0){
					buyStatusImage.setBackgroundResource(R.mipmap.icon_study_read_bookstore_free_use);
				} else {
					buyStatusImage.setBackgroundResource(R.mipmap.icon_study_read_bookstore_alreadybuy);
				}
				updateStartReadButton();
            }
			//开始阅读
			updateStartReadButton();
            //简介
            introText.setText(book.getIntroduction());

			// Shown at the bottom, centred horizontally, over the fragment's root layout.
			detailsPopup.showAtLocation(fragmentLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			//弹出框不存在则重新初始化
			initDetailsPopup();
			showBookDetails(selectedBook);
		}
	}

	/**
	 * 更新开始阅读的状态
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateStartReadButton() {
		// A downloaded book gets a yellow read button with the eye icon, and any other book gets a
		// download button. Clicking either one runs openBook, which itself checks for map.xml.
		startReadLayout.setBackgroundResource(R.color.transparent);
		if(ReadActivity.isBookDownloaded(selectedBook)) {
			startReadLayout.setBackgroundResource(R.color.bookstore_stareread_bg_yellow);
			eyeImage.setImageResource(R.mipmap.icon_study_read_bookstore_eye);
			actionText.setText("开始阅读");
		} else {
			startReadLayout.setBackgroundResource(R.color.download_bg);
			eyeImage.setImageResource(R.mipmap.icon_download_white);
			actionText.setText("下载");
		}
	}

	/**
	 * 弹出框相关监听器
	 */
	private void bindDetailsListeners() {
		dismissLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭提示框
				if (detailsPopup != null && detailsPopup.isShowing()) {
					// Closing the popup rebinds the list, so cart changes made inside the popup
					// appear in the rows.
					adapter.setBookList(bookList);
					adapter.notifyDataSetChanged();
					detailsPopup.dismiss();
				}
			}
		});

		DebugConfig.getInstance();
		// The cart and purchase buttons get listeners only when payment is enabled. Otherwise
		// clicking them does nothing.
		if(DebugConfig.isPayEnabled()) {
			shoppingCartLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After the cart call, the label is chosen from bookList's cart flag.
					// syncShoppingCartState then copies in the cart flags, and readCallback is
					// asked to refresh the store adapter with the list.
					readCallback.updateShoppingCart(false, selectedBook);
					if(isInShoppingCart(selectedBook)) {
						cartHintText.setText("移除");
						cartHintText.setTextColor(getResources().getColor(R.color.stydy_read_deletecolor));
					} else {
						cartHintText.setText("添加");
						cartHintText.setTextColor(getResources().getColor(R.color.stydy_read_addcolor));
					}

					syncShoppingCartState();

					readCallback.notifyBookStoreChanged(adapter, bookList);
				}
			});

			purchaseLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The purchase is handed to readCallback and the popup closes.
					readCallback.buyBook(selectedBook);
					if (detailsPopup != null && detailsPopup.isShowing()) {
						detailsPopup.dismiss();
					}
				}
			});
		}

		startReadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//开始阅读
				openBook(selectedBook);

				if (detailsPopup != null && detailsPopup.isShowing()) {
					detailsPopup.dismiss();
				}
			}
		});
	}

	/**
	 * 是否已将图书加入购物车
	 * @param book
	 * @return
	 */
	private boolean isInShoppingCart(ReadBook book) {
		// A linear scan by id that returns true only when a book with the same id has cart flag 1.
		// A matching id with flag 0 gives false, and so does an empty bookList.
		boolean isInShoppingCart = false;
		for(int i=0; i<bookList.size(); i++) {
			if(bookList.get(i).getId().compareTo(book.getId()) == 0 && bookList.get(i).getIsShoppingCar() == 1) {
				isInShoppingCart = true;
				break;
			}
		}

		return isInShoppingCart;
	}

	public void openBook(ReadBook book) {
		// Uses the same map.xml path rule as BookSelfFragment.openBook. If the file is present the
		// book opens through readCallback, and if it is missing the unit is downloaded.
		String basePath = KutingshuoLibrary.getInstance().getBookPath();
		DebugConfig.getInstance();
		String bookPath = basePath+"curriculum_"+ DebugConfig.curriculumId+"_book_"+book.getId()+"_unit_"+book.getUnitId()+"/map.xml";
		File f = new File(bookPath);
		if(f.exists()){
			readCallback.openReadBook(book);
		}else{
			FileLoadInfo.downLoadUtilZipRead(getActivity(),book.getUnitId(),book.getId(),book.name, book);
		}

	}

	@Override
	public void onRefresh() {
		// stopRefresh runs before the network response arrives, so the pull indicator closes while
		// the request may still be pending.
		loadData();
		listView.stopRefresh();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onHidden() {
		super.onHidden();
		// Hiding the fragment closes the details popup, so it does not stay visible while the
		// fragment is hidden.
		if(detailsPopup != null && detailsPopup.isShowing()) {
			detailsPopup.dismiss();
		}
	}

}
