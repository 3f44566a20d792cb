/*
 * Runs the NetLoading endpoint methods against the local API server, with one test for account
 * calls, one for the other request groups and one for failures. Each call goes through
 * NetTestSupport, which waits for the callback. Its ok helper also requires HTTP 200 and a passing
 * envelope check, while parse only decodes the body, so refusals can be asserted. Some results are
 * also checked on the server side, through the records kept in its state. The failure test points
 * the api.base property at a closed port and then at a server sending broken JSON.
 */
package com.nordaza.code.net;

import static com.nordaza.code.net.NetTestSupport.call;
import static com.nordaza.code.net.NetTestSupport.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordaza.code.AppRun;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.CountUpModel;
import com.nordaza.code.model.PayEntity;
import com.nordaza.code.model.ReportList;
import com.nordaza.code.model.UpdateModel;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.model.entity.DataArray;
import com.nordaza.code.model.entity.SchoolNameEntity;
import com.nordaza.code.util.ModelParser;
import com.nordaza.xbzgz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stub.server.ApiServer;

/** Each endpoint group through NetLoading -> NetRequest -> the request manager -> the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetLoadingTest {
    private final NetLoading net = NetLoading.getInstance();
    private ApiServer server;
    private Activity act;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.app();
        // Drops the session singleton so each test starts with no stored user.
        NetTestSupport.restartToken();
        act = NetTestSupport.activity();
    }

    @Test
    public void accountCallsWorkOnTheStoredUserAndRefuseBadInput() {
        String name = "u" + System.nanoTime();
        UserMsgModel me = NetTestSupport.signUp(act, name, "pw1");

        NetTestSupport.Cb login = new NetTestSupport.Cb();
        net.getUserLogin(act, 0, name, "pw1", login);
        // The spinner appears as soon as the login is sent, carrying its loading text, and must be
        // closed once the callback has run.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals("加载...", ((TextView) spinner.findViewById(R.id.dialog_loading_txt)).getText().toString());
        assertEquals(me.id, ModelParser.parseModel(login.await().body, UserMsgModel.class).data.id);
        assertFalse(spinner.isShowing());
        // a second request while the spinner shows: no spinner stays up once both are done
        NetTestSupport.Cb one = new NetTestSupport.Cb(), two = new NetTestSupport.Cb();
        net.getUserLogin(act, 0, name, "pw1", one);
        Dialog first = ShadowDialog.getLatestDialog();
        // Sent while the first spinner still shows. The check below covers both that first dialog
        // and whichever dialog is latest.
        net.getUserLogin(act, 0, name, "pw1", two);
        one.await();
        two.await();
        assertFalse(first.isShowing() || ShadowDialog.getLatestDialog().isShowing());

        // A wrong password, a second register under the same name, and a password change with a
        // wrong old password must all fail the envelope check. parse is used so the test itself
        // does not fail on them.
        assertFalse(parse(UserMsgModel.class, cb -> net.getUserLogin(act, 0, name, "wrong", cb)).CheckCode());
        assertFalse(parse(UserMsgModel.class, cb -> net.getUserRegister(act, 0, name, "x", "", cb)).CheckCode());
        assertFalse(parse(UserMsgModel.class, cb -> net.getChangePassword(act, me.id, "pw2", "wrong", cb)).CheckCode());
        // Argument order is the new password, then the old one. Changing pw1 to pw2 lets the next
        // login succeed with pw2.
        ok(UserMsgModel.class, cb -> net.getChangePassword(act, me.id, "pw2", "pw1", cb));
        ok(UserMsgModel.class, cb -> net.getUserLogin(act, 0, name, "pw2", cb));
        assertEquals("Tom", ok(UserMsgModel.class, cb -> net.updataUserName(act, me.id, "Tom", cb)).data.nickname);
        assertEquals("13800000000", ok(UserMsgModel.class,
                cb -> net.getImproveInfo(act, me.id, "Tom", "13800000000", cb)).data.mobile);

        // A fresh open id per run. The second third-party login with the same id must return the
        // user id the first one got.
        String open = "open" + System.nanoTime();
        String other = ok(UserMsgModel.class, cb -> net.getUserOtherLogin(act, open, "Amy", 1, cb)).data.id;
        assertEquals(other, ok(UserMsgModel.class, cb -> net.getUserOtherLogin(act, open, "Amy", 1, cb)).data.id);
    }

    @Test
    public void eachGroupAnswersFromTheStore() {
        UserMsgModel me = NetTestSupport.signUp(act, "u" + System.nanoTime(), "pw");

        // area and school
        SchoolNameEntity schools = ok(SchoolNameEntity.class, cb -> net.getSchoolName(act, "1101", "0", cb));
        // Schools come grouped under letter keys, and both H and B must hold at least one school.
        assertEquals("海淀实验小学", schools.data.H.get(0).name);
        assertEquals("北京市第一小学", schools.data.B.get(0).name);
        assertEquals(200, call(cb -> net.updateProvinceCityCounty(act, me.id, "11", "1101", "0", cb)).code);
        // The server records the area change under the user id, and the city id sent is read back
        // from there.
        assertEquals("1101", record("user/areamodify:" + me.id).get("cityId").getAsString());

        // study book: none until one is chosen
        assertNull(ok(NetBookModel.SNetBookModel.class, cb -> net.studyBook(act, cb)).data);
        ok(DataArray.class, cb -> net.studyChooseBook(act, "2", cb));
        // After book 2 is chosen, the study book and its first unit, 201, come back.
        assertEquals("三年级下册", ok(NetBookModel.SNetBookModel.class, cb -> net.studyBook(act, cb)).data.name);
        assertEquals("201", ok(NetUnitModel.class, cb -> net.studyBookUnitList(act, cb)).data.get(0).id);

        // counts and share
        int book = (int) (System.nanoTime() % 100000) + 1000;
        // The clock-based book id keeps counts from earlier runs apart. Two counts of type 3 and
        // one of type 1 are sent.
        ok(CountUpModel.class, cb -> net.countUp(act, "" + book, "3", cb));
        ok(CountUpModel.class, cb -> net.countUp(act, "" + book, "3", cb));
        ok(CountUpModel.class, cb -> net.countUp(act, "" + book, "1", cb));
        CountUpModel counts = ok(CountUpModel.class, cb -> net.queryCount(act, book, cb));
        // Entry 2 of the totals must read 2, matching the two type-3 calls, and readCount must
        // total all three calls as 3.
        assertEquals("2", counts.data.countAll.get(2).getSum());
        assertEquals("3", ok(CountUpModel.CountUpModelChild.class, cb -> net.readCount(act, "" + book, cb)).data.countAll);
        BannerEntity.ListenShareEntity share = ok(BannerEntity.ListenShareEntity.class, cb -> net.getShareData(act, "2", "1", cb));
        assertEquals("Hello Song", share.data.getTitle());
        assertEquals("一年级上册", share.data.getName());
        ok(DataArray.class, cb -> net.setShareCount(act, "2", "1", cb));
        assertEquals(2, ok(BannerEntity.class, cb -> net.getBannerData(act, cb)).data.size());

        // read store and shelf: the paid book is listed but not on the shelf, and stays unbought after an order
        PayEntity pay = ok(PayEntity.class, cb -> net.getwxpaypayseq(act, "502", cb));
        // The order for book 502 yields a prepay id, yet the store still lists both books with
        // has_buy 0, and the shelf holds only one book.
        assertTrue(pay.data.prepayid.startsWith("wx"));
        ReadBook store = ok(ReadBook.class, cb -> net.getBookStoreList(act, me.id, false, cb));
        assertEquals(Arrays.asList("501:0", "502:0"), Arrays.asList(store.data.get(0).id + ":" + store.data.get(0).getHas_buy(),
                store.data.get(1).id + ":" + store.data.get(1).getHas_buy()));
        assertEquals(1, ok(ReadBook.class, cb -> net.getBookSelfList(act, false, cb)).data.size());

        // score uploads make the day's report
        NewCourseModel s = new NewCourseModel();
        // Two sentence scores, 80 and 100, for the same unit and course, share one timestamp so
        // they fall on the same day's report.
        s.studentId = me.id; s.bookId = "1"; s.unitId = "101"; s.courseId = "1"; s.curriculumId = "1";
        s.score = 80; s.createTime = System.currentTimeMillis();
        NewCourseModel s2 = new NewCourseModel();
        s2.studentId = me.id; s2.bookId = "1"; s2.unitId = "101"; s2.courseId = "1"; s2.curriculumId = "2";
        s2.score = 100; s2.createTime = s.createTime;
        ok(DataArray.class, cb -> net.studyUploadSentenceScore(act, Arrays.asList(s, s2), cb));
        PracticeQuestionXML q = new PracticeQuestionXML();
        q.studentId = me.id; q.bookId = "1"; q.unitId = "301"; q.courseId = "1"; q.sentenceId = "1"; q.id = "1";
        q.type = "1"; q.score = 50; q.createTime = s.createTime;
        ok(DataArray.class, cb -> net.postPracticeLoginfoUnitList(act, Arrays.asList(q), cb));
        // The first report from page 1 with size 20 must average the two sentence scores: (80 +
        // 100) / 2 = 90. Its second unit, fed by the practice score of 50, must carry the comment
        // checked below.
        ReportList report = ok(ReportList.class, cb -> net.getReportList(act, "", "1", "20", cb)).data.get(0);
        assertEquals("Unit 1 Hello", report.list.get(0).name);
        assertEquals("90", report.list.get(0).courseList.get(0).score);
        assertEquals("还要多练习哦!", report.list.get(1).comment);

        // push token and version check
        ok(DataArray.class, cb -> net.postUmengDeviceToken(act, "device-1", cb));
        // The push token must be stored on the server under the user id.
        assertEquals("device-1", record("umeng/index:" + me.id).get("token").getAsString());
        assertEquals(1, ok(UpdateModel.class, cb -> net.checkVersion(act, cb)).need_update);
    }

    @Test
    public void serverDownGives300AndBadJsonParsesToNull() throws Exception {
        try {
            // With api.base on a port nothing listens on, the callback must report code 300 and
            // the spinner must be closed.
            System.setProperty("api.base", NetTestSupport.deadBase());
            NetTestSupport.Cb down = call(cb -> net.getUserLogin(act, 0, "a", "b", cb));
            assertEquals(300, down.code);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The odd server answers HTTP 200 with truncated JSON. The call succeeds, but
            // ModelParser must return null rather than throw.
            System.setProperty("api.base", NetTestSupport.oddServer() + "bad/");
            NetTestSupport.Cb bad = call(cb -> net.getUserLogin(act, 0, "a", "b", cb));
            assertEquals(200, bad.code);
            assertNull(ModelParser.parseModel(bad.body, UserMsgModel.class));
        } finally {
            // Runs AppRun.server() again even if an assertion above fails, since this test changed
            // the api.base property.
            AppRun.server();
        }
    }

    /**
     * Unlike ok, this only waits and parses, so a refused request can be checked through
     * CheckCode.
     */
    private <T extends com.nordaza.code.base.BaseModel> T parse(Class<T> type,
            java.util.function.Consumer<NetRequest.NetRequestCallback> send) {
        return ModelParser.parseModel(call(send).body, type);
    }

    /**
     * Reads what the server stored under a key such as user/areamodify:<user id> from the records
     * in its state.
     */
    private JsonObject record(String key) {
        return server.state().getAsJsonObject("records").getAsJsonObject(key);
    }
}
