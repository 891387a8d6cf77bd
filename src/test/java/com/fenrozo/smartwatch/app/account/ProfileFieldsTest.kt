/*
 * Edits the logged-in user's gender and birthday on the profile screen through its sheets, deletes
 * the account through its confirm dialog, and feeds the screen a crop result for the avatar. setUp
 * starts the server, logs in through the view models and only then builds the screen, so the
 * screen opens on a logged-in user. Every check reads the server's copy of the profile, through
 * ServerJobs.serverProfile, as well as what the screen shows.
 */
package com.fenrozo.smartwatch.app.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.DatePicker
import android.widget.RadioGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.ui.activities.mine.MineProfileActivity
import com.fenrozo.smartwatch.network.enums.GenderEnum
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.appserver.AppServer

/** The profile's gender, birthday and avatar, edited on the profile screen, and the account deleted from it, against the app server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileFieldsTest {
    private lateinit var server: AppServer
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Built fresh in setUp for each test, after the login.
     */
    private lateinit var profile: MineProfileActivity

    @Before
    fun setUp() {
        server = ServerJobs.start()
        ServerJobs.logIn(server)
        profile = Robolectric.buildActivity(MineProfileActivity::class.java).setup().get()
        // Waits until the delete row shows, which is when the screen has taken up the logged-in
        // user.
        ServerJobs.until("logged-in profile") { profile.findViewById<View>(R.id.llLogout).visibility == View.VISIBLE }
    }

    /**
     * Returns the latest dialog Robolectric has seen once it is showing, so it has to be called
     * after the click that opens the sheet.
     */
    private fun sheet(): android.app.Dialog {
        ServerJobs.until("sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun genderIsPickedOnItsSheet() {
        profile.findViewById<View>(R.id.llGenderEditing).performClick()
        val sheet = sheet()
        sheet.findViewById<RadioGroup>(R.id.rg_gender).check(R.id.rb_female)
        sheet.findViewById<View>(R.id.tv_confirm_gender).performClick()
        // The server stores gender as GenderEnum's code, and the screen shows it as the localized
        // word.
        ServerJobs.until("gender on the server") { ServerJobs.serverProfile().sex == GenderEnum.FEMALE.code }
        ServerJobs.until("gender shown") { profile.findViewById<TextView>(R.id.tvGender).text.toString() == app.getString(R.string.female) }
    }

    @Test
    fun birthdayIsPickedOnItsSheet() {
        profile.findViewById<View>(R.id.llBirthdayEditing).performClick()
        val sheet = sheet()
        // DatePicker months are zero-based, so (1990, 0, 2) is January 2, which the app sends and
        // shows as "1990-1-2", with the month plus one and no zero padding.
        sheet.findViewById<DatePicker>(R.id.date_picker).updateDate(1990, 0, 2)
        sheet.findViewById<View>(R.id.btn_confirm).performClick()
        ServerJobs.until("birthday on the server") { ServerJobs.serverProfile().birthday == "1990-1-2" }
        ServerJobs.until("birthday shown") { profile.findViewById<TextView>(R.id.tvBirthday).text.toString() == "1990-1-2" }
    }

    @Test
    fun theDeleteRowAsksThenRemovesTheAccount() {
        // Taken before the deletion, because afterwards the stored user's id and token can no
        // longer be relied on to reach the server.
        val user = ServerJobs.currentUser()!!
        profile.findViewById<View>(R.id.llLogout).performClick()
        val dialog = sheet()
        val message = dialog.findViewById<TextView>(R.id.dialog_message).text.toString()
        assertTrue(message, message.contains("Delete this account"))
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        // onServer turns false once the server no longer answers this id and token with a profile.
        ServerJobs.until("account removed") { !ServerJobs.onServer(user.userId!!, user.token!!) }
        // The check uses != true, so a missing user counts as logged out as well.
        ServerJobs.until("logged out") { ServerJobs.currentUser()?.isLoggedIn != true }
    }

    @Test
    fun croppedAvatarIsUploadedAndSetOnTheServer() {
        // A 2048-byte file with a fixed pattern, so the downloaded copy can be compared byte for
        // byte.
        val picture = java.io.File(app.cacheDir, "face.jpg").apply { writeBytes(ByteArray(2048) { (it * 3).toByte() }) }
        // the cropper's answer, as UCrop hands it back to the screen
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }
            .invoke(profile, UCrop.REQUEST_CROP, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(picture)))
        // The upload can take longer than a plain request, hence 30 s instead of the default 15 s.
        // The server URL of the new avatar starts with baseUrl plus "files/".
        ServerJobs.until("avatar on the server", 30) { ServerJobs.serverProfile().avatar.orEmpty().startsWith(server.baseUrl() + "files/") }
        val url = ServerJobs.serverProfile().avatar!!
        // The served file must have exactly the bytes that were picked.
        assertArrayEquals(picture.readBytes(), java.net.URL(url).readBytes())
        // Both the screen's view model and the locally stored user have to hold the new URL.
        ServerJobs.until("avatar shown and kept") { profile.mViewModel.userAvatar.value == url && ServerJobs.currentUser()?.avatar == url }
    }
}
