/*
 * Walks the member screens from the top screen and checks their messages together with the
 * accounts and device state the server records. Covered are the member card login with its empty
 * and wrong-password errors, a new members screen logging in again by itself, registration through
 * the agreement and the form, email login with password reset, the password check callback, and
 * the birth month setting. start() opens the top screen before each test. open, login and type
 * open screens by name and fill fields by resource-id name, so each test reads as a sequence of
 * taps.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The member card, registration, login and account screens on the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MembersPathTest extends StandInPathBase {

    @Before
    public void start() throws Exception {
        toTop();
    }

    @Test
    public void memberCardLoginShowsTheCardOrTheCodesMessage() throws Exception {
        // Navigation entry 3 leads to the member card login.
        host.tap("gl_menu_title_image_id#3");
        host.run(2000);
        // Tapping login with both fields empty must produce the missing-user-id error before any
        // request is made.
        host.tap("fragment_member_login_button_login");
        shows(string(R.string.error_missing_userid));
        // Each error dialog is dismissed before the next attempt; otherwise later taps would hit
        // the dialog.
        host.tap("dialog_button_positive");
        login("member1", "wrong");
        shows(string(R.string.member_login_alert_diana_b));
        host.tap("dialog_button_positive");

        login("member1", "password1");
        for (String shown : new String[]{"Hanako Yamada", "1234567890", "1200 pt", "2026年03月31日まで"}) {
            shows(shown);
        }
        ImageView barcode = host.current().findViewById(R.id.barcode_image_view);
        // The barcode is drawn after the card shows, so the test waits for its drawable instead of
        // checking it at once.
        until(() -> barcode.getDrawable() != null);
        until(() -> "member1".equals(server.api.device().username));
    }

    @Test
    public void aNewMembersScreenLogsInAgainWithTheStoredIdAndPassword() throws Exception {
        host.tap("gl_menu_title_image_id#3");
        host.run(2000);
        login("member1", "password1");
        shows("Hanako Yamada");
        until(() -> "member1".equals(server.api.device().username));
        host.tap("gl_menu_title_image_id#0");
        host.run(2000);
        // The new screen holds no login of its own, so the card can only come back through the
        // stored id and password.
        host.tap("button1"); // a new MembersFragment
        shows("Hanako Yamada");
        // Runs the looper for two wall-clock seconds in 100 ms steps, so any later login has time
        // to finish before the username is checked.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) host.run(100);
        assertEquals("member1", server.api.device().username);
    }

    @Test
    public void registrationCreatesTheAccountAndLogsItIn() throws Exception {
        open("UserAgreementFragment");
        host.tap("fragment_useragreement_checkbox_agree");
        host.tap("fragment_useragreement_button_send");
        host.run(2000);
        String p = "fragment_user_regist_";
        // Typing an email triggers an availability check, whose answer appears after the pause.
        type(p + "edit_username", "new@example.com");
        host.run(2000);
        shows("このメールアドレスは使用できます");
        type(p + "edit_password", "abcd1234");
        type(p + "edit_password_check", "abcd1234");
        type(p + "edit_sei", "山田");
        type(p + "edit_mei", "太郎");
        type(p + "edit_kanasei", "ヤマダ");
        type(p + "edit_kanamei", "タロウ");
        host.tap(p + "button_gender");
        turnDrum(1); // 男性
        host.tap("android:id/button1");
        type(p + "edit_zipcode", "1000001");
        // The zip code lookup fills in the prefecture and the address line that are checked next,
        // and the saved region and address1 come from this lookup.
        host.tap(p + "button_zipcode");
        shows("東京都");
        shows("千代田区千代田");
        type(p + "edit_address2", "1-1");
        type(p + "edit_tel", "0312345678");
        // The form is scrolled up so the check and submit buttons at its bottom can be tapped.
        host.drag(p + "scrollview", -900);
        host.tap(p + "button_check");
        shows(string(R.string.title_register_check));
        host.drag(p + "scrollview", -900);
        host.tap(p + "button_submit");
        shows(string(R.string.message_register));
        host.tap("dialog_button_positive");
        until(() -> host.current() instanceof TopActivity);

        assertEquals("abcd1234", server.api.users.get("new@example.com"));
        assertEquals("new@example.com", server.api.device().username);
        assertEquals("13", server.api.device().profile.get("region"));
        assertEquals("千代田区千代田", server.api.device().profile.get("address1"));
        // The second drum row was chosen, and the profile stores gender as "1".
        assertEquals("1", server.api.device().profile.get("gender"));
    }

    @Test
    public void loginAndPasswordResetAnswerFromTheServer() throws Exception {
        open("UserLoginFragment");
        type("fragment_user_login_edit_username", "hanako@example.com");
        type("fragment_user_login_edit_password", "wrong");
        host.tap("fragment_user_login_button_login");
        shows("メールアドレスまたはパスワードが正しくありません");
        host.tap("android:id/button1");

        host.tap("fragment_user_login_group_passwordreset");
        host.run(2000);
        // No address is typed on the reset screen, yet the server records the login screen's
        // address, so the address is carried over from the login screen.
        host.tap("fragment_user_passwordreset_button_submit");
        shows(string(R.string.warning_passwordreset));
        assertEquals(List.of("hanako@example.com"), server.api.accounts.resets);
        host.tap("dialog_button_positive");
        host.run(2000);

        // The username field still holds the address from before the reset, so only the password
        // is typed again.
        type("fragment_user_login_edit_password", "hanako123");
        host.tap("fragment_user_login_button_login");
        until(() -> host.current() instanceof TopActivity);
        assertEquals("hanako@example.com", server.api.device().username);
    }

    @Test
    public void passwordCheckAsksTheServer() throws Exception {
        open("UserLoginFragment");
        type("fragment_user_login_edit_username", "hanako@example.com");
        type("fragment_user_login_edit_password", "hanako123");
        host.tap("fragment_user_login_button_login");
        until(() -> host.current() instanceof TopActivity);
        open("UserPasswordCheckFragment");
        List<String> answers = new ArrayList<>();
        ((UserPasswordCheckFragment) ((SubActivity) host.current()).getSupportFragmentManager()
                .findFragmentById(R.id.content)).setOnCheckListener(new UserPasswordCheckFragment.OnCheckListener() {
            @Override
            public void onCheckSuccess(String password) {
                answers.add(password);
            }

            @Override
            public void onCheckFail() {
                answers.add("fail");
            }
        });
        // Wrong first, then right. Each answer is awaited before the next try, which fixes the
        // order asserted below.
        for (String password : new String[]{"wrong", "hanako123"}) {
            int before = answers.size();
            type("fragment_user_passwordcheck_edit_password", password);
            host.tap("activity_user_passwordcheck_button_check");
            until(() -> answers.size() > before);
        }
        assertEquals(List.of("fail", "hanako123"), answers);
    }

    @Test
    public void setMonthSavesTheBirthMonth() throws Exception {
        host.tap("header_button_menu");
        host.run(1000);
        host.tap("fragment_setting_group_set_month");
        host.run(2000);
        host.tap("user_month_area");
        // The third drum row; the label shown afterwards confirms the month.
        turnDrum(2); // 3月
        host.tap("android:id/button1");
        shows("3月");
        host.tap("btn_reg");
        until(() -> host.current() instanceof TopActivity);
        // Only a month is chosen, so the saved birthday uses year 1900 and day 01.
        assertEquals("1900-03-01", server.api.device().profile.get("birthday"));
    }

    private void open(String fragmentName) throws Exception {
        openByName(fragmentName, new Intent());
        // host.run returns the activity in front; screens opened by name must appear in a
        // SubActivity.
        assertTrue(host.run(2000) instanceof SubActivity);
    }

    private void login(String id, String password) throws Exception {
        type("fragment_member_login_edit_membername", id);
        type("fragment_member_login_edit_password", password);
        host.tap("fragment_member_login_button_login");
    }

    /** The user types into the field. */
    private void type(String idName, String text) {
        // Resolves the id from its name at run time and sets the text directly, with no key
        // events.
        Activity activity = host.current();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
