/*
 * Drives the resume screens and the certification screens under Robolectric against the test
 * backend. Each test logs in, seeds records through direct JSON calls, opens an activity, and
 * checks what the screen loads and what the backend holds after a submit. post() is the common
 * path: it stamps every request with the logged-in id, so loginAs must set id before any post, and
 * it fails the test unless bResult is true. stored() reads the saved resume back through
 * ResumeQuery, which is how every submit is verified. waitFor and waitForToast are used wherever a
 * result arrives after the click has returned.
 */
package com.renmedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmedor.jianli.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The resume screens (job intention, base info, education, work) and certification. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest extends AppTestSupport {

	/**
	 * Login id returned by loginAs and sent as loginid by post(); it is null until a test logs in.
	 */
	private String id;

	/** Posts to the stand-in as the logged-in user; the reply must succeed. */
	private JSONObject post(Object... kv) throws Exception {
		// Every request starts with loginid. A later pair with the same key replaces it, because
		// JSONObject.put overwrites existing keys.
		JSONObject o = new JSONObject().put("loginid", id);
		// kv is read as alternating key/value pairs, e.g. post("method", "ResumeQuery") sends
		// {"loginid": id, "method": "ResumeQuery"}. An odd-length kv throws
		// ArrayIndexOutOfBoundsException on its last key, and a non-String key throws
		// ClassCastException.
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		JSONObject r = call(o.toString());
		// The whole reply is the assertion message, so a refused request shows the server's answer
		// in the failure.
		assertTrue(r.toString(), r.getBoolean("bResult"));
		return r;
	}

	private JSONObject stored() throws Exception {
		// sData of ResumeQuery holds the stored resume fields that the tests compare after each
		// submit.
		return post("method", "ResumeQuery").getJSONObject("sData");
	}

	private String uploadedJpeg() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// An 8x8 RGB image is written as JPEG, Base64-encoded and sent through UploadImage. The
		// sInfo it returns is what the tests store as a picture field.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", b);
		return post("method", "UploadImage", "image", Base64.getEncoder().encodeToString(b.toByteArray())).getString("sInfo");
	}

	private static void click(Activity a, int viewId) {
		// After the click, everything queued on the main looper runs, so handlers and dialogs
		// started by the click exist before the caller checks them.
		a.findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean locked(Activity a, int viewId) {
		// A text field counts as locked when it has no key listener, since an editable field keeps
		// one.
		return ((TextView) a.findViewById(viewId)).getKeyListener() == null;
	}

	private static boolean shows(Activity a, int viewId) {
		// A null drawable means no picture has been set on the view.
		return ((ImageView) a.findViewById(viewId)).getDrawable() != null;
	}

	/** The latest dialog (the screens' progress dialog) is still up. */
	private static boolean dialogShowing() {
		// getLatestDialog is null until some dialog has been shown, so both checks are needed.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** Taps a row of ResumeManage and opens the screen it starts. */
	private <T extends Activity> T follow(Activity from, int viewId, Class<T> c) {
		click(from, viewId);
		Intent i = nextStarted(from);
		// The started intent must name class c, so the screen opened next is the one the row
		// really starts.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return open(c, i);
	}

	/** Taps an entry of the latest list dialog by its text. */
	private static void tapItem(String item) {
		// The list is expected to be the first child of the dialog's content view; any other
		// layout makes the cast fail.
		ListView lv = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// Each row view is built from the adapter only to read its text, and the first exact match
		// is clicked.
		for (int i = 0; i < lv.getCount(); i++)
			if (((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString().equals(item)) {
				lv.performItemClick(null, i, i);
				return;
			}
		// Reached only when no row's text equals item.
		fail("no " + item);
	}

	/** Taps a field of ResumeManage, drives ChooseRegion ("a:b" = pick a then b, "-" = remove), OK; answers the field. */
	private String choose(ResumeManage rm, int field, String type, int request, String... steps) {
		click(rm, field);
		IntentForResult f = shadowOf(rm).getNextStartedActivityForResult();
		// The field's click must start ChooseRegion for a result, with the expected type extra and
		// request code, e.g. workpos with 10.
		assertEquals(ChooseRegion.class.getName(), f.intent.getComponent().getClassName());
		assertEquals(type, f.intent.getStringExtra("type"));
		assertEquals(request, f.requestCode);
		ChooseRegion cr = open(ChooseRegion.class, f.intent);
		for (String s : steps) {
			// "-" presses remove once. Any other step presses add and then taps two entries in
			// turn, e.g. "广东:深圳" taps 广东 in the first list dialog and 深圳 in the one that follows.
			if (s.equals("-")) {
				click(cr, R.id.removeregion);
			} else {
				click(cr, R.id.addregion);
				// A step without a colon throws on the [1] index, and text after a second colon is
				// ignored.
				tapItem(s.split(":")[0]);
				tapItem(s.split(":")[1]);
			}
		}
		click(cr, R.id.regionok);
		assertTrue(cr.isFinishing());
		// OK must finish ChooseRegion. Its result code and intent are then delivered to
		// ResumeManage's onActivityResult, as if the screen had returned.
		shadowOf(rm).receiveResult(f.intent, shadowOf(cr).getResultCode(), shadowOf(cr).getResultIntent());
		// The answer is what the field shows after the result arrives, not the raw extra
		// ChooseRegion returned.
		return text(rm, field);
	}

	/** Job intention: load, pick place / function / industry through ChooseRegion, submit. */
	@Test
	public void jobIntentionLoadsPicksThroughChooseRegionAndSubmits() throws Exception {
		id = loginAs("张三", "110101199001011234");
		// The job intention is seeded first, so the load can be checked against known values, e.g.
		// ajobtype 16 must select AJobType position 2.
		post("method", "ResumeUpdte", "resumetype", 5, "ajobtype", 16, "amoney", 28, "atopostime", 6,
				"aworkpos", "上海:上海", "adiscripte", "踏实", "aagree", "1");
		ResumeManage rm = open(ResumeManage.class);
		// The place field filling in shows that the load reply has been applied; the other fields
		// are checked after it.
		waitFor(() -> text(rm, R.id.AWorkPos).equals("上海:上海"));
		assertEquals(2, ((Spinner) rm.findViewById(R.id.AJobType)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) rm.findViewById(R.id.AMoney)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) rm.findViewById(R.id.AToPosTime)).getSelectedItemPosition());
		assertEquals("踏实", text(rm, R.id.ADiscripte));
		assertTrue(((CheckBox) rm.findViewById(R.id.aagreeCK)).isChecked());

		// The steps add 广东:深圳 and 北京:北京, remove once, then add 浙江:杭州, and the field ends as
		// "广东:深圳-浙江:杭州". So "-" drops the entry added last, and entries are joined with "-".
		assertEquals("广东:深圳-浙江:杭州", choose(rm, R.id.AWorkPos, "workpos", 10, "广东:深圳", "北京:北京", "-", "浙江:杭州"));
		// Adding an entry and removing it again must leave the previous answer in place.
		assertEquals("广东:深圳-浙江:杭州", choose(rm, R.id.AWorkPos, "workpos", 10, "北京:北京", "-")); // nothing chosen
		assertEquals("计算机/互联网:软件工程师", choose(rm, R.id.APosition, "position", 11, "计算机/互联网:软件工程师", "销售:销售代表", "-"));
		assertEquals("信息技术:计算机软件-金融:保险", choose(rm, R.id.AEducation, "education", 12, "信息技术:计算机软件", "金融:银行", "-", "金融:保险"));

		((Spinner) rm.findViewById(R.id.AMoney)).setSelection(14);
		// Only AMoney changes before the submit, so qz_lx and qz_dg must keep the seeded 16 and 6,
		// while qz_yx takes the value expected for position 14.
		click(rm, R.id.resumeApply);
		waitForToast("提交成功");
		JSONObject t = stored();
		assertEquals("广东:深圳-浙江:杭州", t.getString("qz_qiwang"));
		assertEquals("计算机/互联网:软件工程师", t.getString("qz_zn"));
		assertEquals("信息技术:计算机软件-金融:保险", t.getString("qz_hy"));
		assertEquals("4", t.getString("qz_yx"));
		assertEquals("16", t.getString("qz_lx"));
		assertEquals("6", t.getString("qz_dg"));
		assertEquals(1, t.getInt("tong"));
	}

	/** ChoosePosition (no screen starts it yet): its buttons remove the last part, open the list and return the text. */
	@Test
	public void choosePositionButtonsWork() throws Exception {
		ChoosePosition p = open(ChoosePosition.class);
		// The test continues only if removing from an empty field does not throw.
		click(p, R.id.removeposition); // empty field
		type(p, R.id.tv_show, "销售:销售代表");
		click(p, R.id.removeposition); // a single part
		// With no "-" in the text, the single part is removed, leaving the field empty.
		assertEquals("", text(p, R.id.tv_show));
		click(p, R.id.addposition);
		// The add button is checked only through the dialog it shows.
		assertTrue(dialogShowing());
		type(p, R.id.tv_show, "销售:销售代表-计算机/互联网:软件工程师");
		click(p, R.id.positionok);
		assertTrue(p.isFinishing());
		// OK returns the field's text as typed, under the position extra.
		assertEquals("销售:销售代表-计算机/互联网:软件工程师", shadowOf(p).getResultIntent().getStringExtra("position"));
	}

	/** Job intention's pictures: a cropped photo is uploaded (its URL comes back) and kept on submit; saved pictures show when loaded. */
	@Test
	public void jobIntentionUploadsPhotoAndShowsSavedPictures() throws Exception {
		id = loginAs("张三", "110101199001011234");
		ResumeManage rm = open(ResumeManage.class);
		// Waiting until the load dialog has closed keeps the load reply from overwriting what the
		// test sets next.
		waitFor(() -> !dialogShowing());
		click(rm, R.id.loadimage);
		IntentForResult pick = shadowOf(rm).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picked image's URI is fed back, and ResumeManage must then start a crop request with
		// request code 3.
		shadowOf(rm).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		IntentForResult crop = shadowOf(rm).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(3, crop.requestCode);
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(rm).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The cropped bitmap in the data extra shows at once, but headbitmapUrl is only set when
		// the upload answers, hence the wait below.
		assertTrue(shows(rm, R.id.headpic));
		waitFor(() -> rm.headbitmapUrl != null);
		// The URL must lie under the backend's img/ path, and the message shows the actual value
		// on failure.
		assertTrue(rm.headbitmapUrl, rm.headbitmapUrl.startsWith(server.baseUrl() + "img/"));

		type(rm, R.id.AWorkPos, "北京:北京");
		type(rm, R.id.APosition, "销售:销售代表");
		// All three spinners are set to position 1, since position 0 left unchosen makes the form
		// incomplete, as the refusal test shows.
		for (int spinner : new int[] { R.id.AJobType, R.id.AMoney, R.id.AToPosTime })
			((Spinner) rm.findViewById(spinner)).setSelection(1);
		click(rm, R.id.resumeApply);
		waitForToast("提交成功");
		assertEquals(rm.headbitmapUrl, stored().getString("hj_pic")); // what ResumeBaseInfo loads too

		// Only jcertificate1 is stored, so a fresh screen must show the head picture and the first
		// certificate but no second one.
		post("method", "ResumeUpdte", "resumetype", 1, "jcertificate1", uploadedJpeg());
		ResumeManage again = open(ResumeManage.class);
		waitFor(() -> shows(again, R.id.headpic) && shows(again, R.id.zhengshu1pic));
		assertFalse(shows(again, R.id.zhengshu2pic));
	}

	/** Base info: from ResumeManage's base-info row; loads with photos, edit, submit stores. */
	@Test
	public void baseInfoLoadsWithPhotosAndSubmits() throws Exception {
		id = loginAs("李四", "110101199202022345");
		post("method", "ResumeUpdte", "resumetype", 1, "jeducation", "本科", "jschool", "北京大学", "jsex", "男",
				"jyear", "0", "jpicture", uploadedJpeg(), "jcertificate2", uploadedJpeg());
		ResumeManage rm = open(ResumeManage.class);
		ResumeBaseInfo b = follow(rm, R.id.baseinfo, ResumeBaseInfo.class);
		// The school, the head photo and the second certificate must all be in place before the
		// other fields are checked.
		waitFor(() -> text(b, R.id.JSchool).equals("北京大学") && shows(b, R.id.headpic) && shows(b, R.id.zhengshu2pic));
		assertEquals("李四", text(b, R.id.resume_name));
		assertEquals("本科", text(b, R.id.JEducation));
		// The seeded jyear of "0" must show as an empty year field.
		assertEquals("", text(b, R.id.resume_year));
		assertTrue(((RadioButton) b.findViewById(R.id.maleradio)).isChecked());
		assertFalse(shows(b, R.id.zhengshu1pic));

		type(b, R.id.JSchool, "清华大学");
		type(b, R.id.resume_nation, "汉");
		click(b, R.id.resumebaseinfoapply);
		waitForToast("提交成功");
		JSONObject t = stored();
		assertEquals("清华大学", t.getString("HJ_byxueyuan"));
		assertEquals("汉", t.getString("minzhu"));
		// Fields not edited on screen are stored again with their loaded values.
		assertEquals("男", t.getString("hr_xingbie"));
		assertEquals("本科", t.getString("HJ_xueli"));
	}

	/** Rules of jobs 17-18: an incomplete form is refused before any request; a server refusal shows its sInfo. */
	@Test
	public void incompleteFormsAreRefusedAndServerRefusalShown() throws Exception {
		open(ResumeManage.class); // nobody logged in
		waitForToast("请先登录");
		// The login data is written straight into the application object, without loginAs, using
		// an id the server has no record of.
		com.renmedor.helper.GlobalHelper g = (com.renmedor.helper.GlobalHelper) app;
		g.setLoginID("0"); // a login the server does not know: base info shows why and the login's name and ID card
		g.setUserName("王五");
		g.setIDCard("110101199303033456");
		ResumeBaseInfo nb = open(ResumeBaseInfo.class);
		waitFor(() -> text(nb, R.id.resume_name).equals("王五"));
		assertEquals("110101199303033456", text(nb, R.id.resume_ID));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		id = loginAs("张三", "110101199001011234");
		ResumeManage rm = open(ResumeManage.class);
		waitFor(() -> !dialogShowing());
		type(rm, R.id.AWorkPos, "北京:北京");
		type(rm, R.id.APosition, "销售:销售代表");
		((Spinner) rm.findViewById(R.id.AJobType)).setSelection(1);
		((Spinner) rm.findViewById(R.id.AMoney)).setSelection(1);
		click(rm, R.id.resumeApply); // 到岗时间 left at 请选择
		// The toast is read with no wait, so the refusal must be shown during the click itself,
		// before any reply could arrive.
		assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());

		ResumeBaseInfo b = open(ResumeBaseInfo.class);
		waitFor(() -> text(b, R.id.resume_name).equals("张三"));
		type(b, R.id.JEducation, "本科");
		type(b, R.id.JEmail, "");
		// Clearing the toasts means the toast read next can only come from this click.
		ShadowToast.reset();
		click(b, R.id.resumebaseinfoapply);
		assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
		// Both stored fields are still empty, which shows that neither refused form reached the
		// backend.
		JSONObject t = stored();
		assertEquals("", t.getString("qz_qiwang"));
		assertEquals("", t.getString("HJ_xueli"));
	}

	/**
	 * kind "1" seeds two education entries and an English level of 2 through resumetype 2; any
	 * other kind seeds two work entries through resumetype 3. The seeded emails are the ones the
	 * certification steps later request or wait for.
	 */
	private void twoEntries(String kind) throws Exception {
		if (kind.equals("1"))
			post("method", "ResumeUpdte", "resumetype", 2, "eschool", "一中", "eteacheremail", "t0@school.cn", "einschool", "优",
					"eschool1", "大学", "eteacheremail1", "t1@school.cn", "einschool1", "良", "eenglish", 2);
		else
			post("method", "ResumeUpdte", "resumetype", 3, "wcompany", "甲公司", "wcompanyemail", "hr@a.cn", "wincom1", "好",
					"wcompany1", "乙公司", "wcompanyemail1", "hr@b.cn", "wincom2", "好");
	}

	/** Education entries: loads, a certified entry is locked, submit stores (the certified entry stays). */
	@Test
	public void educationLoadsLocksCertifiedAndSubmits() throws Exception {
		id = loginAs("张三", "110101199001011234");
		twoEntries("1");
		// Only the first entry's email is certified, so only that entry's fields are expected to
		// be locked.
		post("method", "ResumeCertificate", "rzemail", "t0@school.cn", "rzemailtype", "1");
		ResumeEducation e = follow(open(ResumeManage.class), R.id.education, ResumeEducation.class);
		waitFor(() -> text(e, R.id.ESchool1).equals("大学"));
		assertEquals("一中", text(e, R.id.ESchool));
		// eenglish 2 must show as spinner position 1, and it is stored as 2 again after the
		// submit.
		assertEquals(1, ((Spinner) e.findViewById(R.id.spinnerEnglish)).getSelectedItemPosition());
		assertTrue(locked(e, R.id.ESchool) && locked(e, R.id.ETeacherEmail));
		assertFalse(locked(e, R.id.ESchool1) || locked(e, R.id.ESchool2));

		type(e, R.id.ESchool1, "北京大学");
		type(e, R.id.ESchool2, "研究生院");
		click(e, R.id.educationApply);
		waitForToast("提交成功");
		JSONObject t = stored();
		// The locked entry keeps its seeded school through the submit.
		assertEquals("一中", t.getString("Hj_xuexiao"));
		assertEquals("北京大学", t.getString("Hj_xuexiao1"));
		assertEquals("研究生院", t.getString("Hj_xuexiao2"));
		assertEquals(2, t.getInt("Hj_yingyu"));
	}

	/** Work entries: loads, certified entries locked, each shows its certification result; submit stores. */
	@Test
	public void workInfoLocksCertifiedShowsEveryResultAndSubmits() throws Exception {
		id = loginAs("张三", "110101199001011234");
		twoEntries("2");
		post("method", "ResumeCertificate", "rzemail", "hr@a.cn", "rzemailtype", "2");
		// Both work emails are certified, so both result labels must show the waiting text and the
		// second entry is locked too.
		post("method", "ResumeCertificate", "rzemail", "hr@b.cn", "rzemailtype", "2");
		ResumeWorkInfo w = follow(open(ResumeManage.class), R.id.workinfo, ResumeWorkInfo.class);
		waitFor(() -> text(w, R.id.jieguo1).equals("等待认证") && text(w, R.id.jieguo2).equals("等待认证"));
		assertEquals(View.VISIBLE, w.findViewById(R.id.jieguo2).getVisibility());
		assertEquals("乙公司", text(w, R.id.wcompany1));
		assertTrue(locked(w, R.id.wcompany) && locked(w, R.id.wcompanyemail1) && locked(w, R.id.WInCom2));
		assertFalse(locked(w, R.id.wcompany2));

		type(w, R.id.wcompany2, "丙公司");
		type(w, R.id.WInCom3, "一般");
		click(w, R.id.work_Apply);
		waitForToast("提交成功");
		JSONObject t = stored();
		assertEquals("甲公司", t.getString("HJ_gzdanwei"));
		assertEquals("丙公司", t.getString("HJ_gzdanwei2"));
		assertEquals("一般", t.getString("gzjl3"));

		server.stop(); // a save that gets no reply is not shown as saved
		// The same screen submits again to a stopped backend and must show the error toast instead
		// of success.
		click(w, R.id.work_Apply);
		waitForToast("数据出错，请稍后再试");
	}

	/** Education and work certification: request certification per email, see it waiting, cancel it, state back. */
	@Test
	public void certificationRequestedShownAndCancelled() throws Exception {
		id = loginAs("张三", "110101199001011234");
		twoEntries("1");
		twoEntries("2");
		certifyAndCancel(EducationRenzheng.class, R.id.educationCertificate, R.id.ETeacherEmail, R.id.jieguo1, "edustate", "t0@school.cn");
		certifyAndCancel(WorkInfoRenzheng.class, R.id.workCertificate1, R.id.wcompanyemail1, R.id.jieguo2, "jobstate1", "hr@b.cn");
		click(open(EducationRenzheng.class), R.id.educationCertificate2); // an entry without email
		assertEquals("认证邮箱和表现不能为空", ShadowToast.getTextOfLatestToast());
		click(open(WorkInfoRenzheng.class), R.id.workCertificate2);
		assertEquals("认证邮箱不能为空", ShadowToast.getTextOfLatestToast());

		// The first work email is certified directly, so the fresh screen shows the cancel label
		// on its button.
		post("method", "ResumeCertificate", "rzemail", "hr@a.cn", "rzemailtype", "2");
		Activity w = open(WorkInfoRenzheng.class);
		waitFor(() -> text(w, R.id.workCertificate).equals("撤销认证"));
		post("method", "ResumeCancel", "useremail", "hr@a.cn"); // cancelled meanwhile: the server refuses this cancel
		click(w, R.id.workCertificate);
		waitForToast("提交失败");
		server.stop(); // a request that gets no reply is not shown as sent
		// workCertificate1 now sends its request to a server that no longer answers.
		click(w, R.id.workCertificate1);
		waitForToast("数据出错，请稍后再试");
	}

	/**
	 * Runs one certify-and-cancel round on screen c with three fresh activities. The first
	 * requests certification for email, and state must become 1. The second must show the waiting
	 * result and the cancel label, then cancel, so state is 0 and no certification records remain.
	 * The third must show the entry as uncertified, with the result label gone.
	 */
	private void certifyAndCancel(Class<? extends Activity> c, int button, int emailField, int result, String state,
			String email) throws Exception {
		Activity a = open(c);
		// The button is pressed only after the seeded email has loaded into the field.
		waitFor(() -> text(a, emailField).equals(email));
		click(a, button);
		waitForToast("提交验证成功，请等候认证");
		assertEquals(1, stored().getInt(state));

		Activity b = open(c);
		waitFor(() -> text(b, result).equals("等待认证"));
		assertEquals("撤销认证", text(b, button));
		click(b, button);
		waitForToast("提交成功");
		assertEquals(0, stored().getInt(state));
		// Cancelling must remove the record itself, not only reset the state, so the record list
		// is empty.
		assertEquals(0, post("method", "ResumeCertificateRecords").getJSONArray("sData").length());

		Activity d = open(c);
		waitFor(() -> text(d, emailField).equals(email));
		assertFalse(text(d, button).equals("撤销认证"));
		assertEquals(View.GONE, d.findViewById(result).getVisibility());
	}
}
