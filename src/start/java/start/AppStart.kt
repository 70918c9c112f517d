package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.injection.ComponentProvider
import de.web.mobile.android.mail.R
import stubs.ConsentStub
import stubs.TrackingStub
import stubs.AdServerStub
import stubs.MailBackendStub
import stubs.NewsStub
import stubs.OnlineStorageStub
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import com.sun.net.httpserver.HttpServer

/**
 * The start command (README): runs the app under Robolectric the way the launcher starts it, prints
 * the text the screen shows and writes a PNG screenshot. Not a test: surefire skips it unless it is
 * asked for by name (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        TrackingStub.start(8090)
        ConsentStub.start(8091)
        NewsStub.start(8092)
        AdServerStub.start(8093)
        signInWithMails()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        ShadowLooper.idleMainLooper()
        // The mail list lists the account's folders and fetches the inbox from the stub server first.
        val end = System.currentTimeMillis() + 20_000
        while (activity.findViewById<RecyclerView>(R.id.mail_list_recycler).let { it == null || it.childCount < 3 } && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        val root = activity.window.decorView
        println("== ${activityClass.name} shows:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.screenshot", "target/start-screen.png")).absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: $png")
    }

    // An account on the stub mail server with an inbox and a few mails, signed in as the app stores accounts.
    private fun signInWithMails() {
        val login = "anna@localhost"
        val now = System.currentTimeMillis()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0)
        val stub = MailBackendStub(server)
        OnlineStorageStub(server)
        server.start()
        val token = stub.addAccount(login)
        stub.addFolder(login, "INBOX", "Inbox", "INBOX")
        stub.addFolder(login, "SENT", "Sent", "SENT")
        stub.addFolder(login, "TRASH", "Trash", "TRASH")
        stub.addSmartFolder(login, "orders", "Orders", "shopping")
        stub.addMail(login, "INBOX", "Lunch on Friday?", "Bob <bob@localhost>", now - 20 * 60_000)
        stub.addMail(login, "INBOX", "Your order has shipped", "Shop <orders@shop.localhost>", now - 3 * 3_600_000, "orders")
        stub.addMail(login, "INBOX", "Minutes of the meeting", "Carla <carla@localhost>", now - 2 * 86_400_000L)
        stub.addMail(login, "INBOX", "Holiday photos", "Dan <dan@localhost>", now - 40 * 86_400_000L)
        // Added as the host adds a signed-in account: its modules are told (news push subscribes it).
        val component = ComponentProvider.getApplicationComponent()
        val account = runBlocking { component.moduleHost().addAccount(login) }
        component.preferences.saveAccount(account.apply { accessToken = token })
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
