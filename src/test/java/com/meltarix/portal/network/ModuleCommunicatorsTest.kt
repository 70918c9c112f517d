/*
 * Calls the network communicators of the compose, draft sync, PGP and security verification
 * modules, plus the app's OkHttp client, against one local HttpServer. MailBackendStub and
 * MailServicesStub both register handlers on that server. setUp creates the server and both stubs,
 * starts the server, stores the app account with the token the backend issued, and adds a second
 * known account and an inbox. Each test gets a communicator by account uuid or ID and checks
 * status codes, bodies and the state recorded in the stubs. keyRing and armored build the OpenPGP
 * key rings that the key safe and key directory serve.
 */
package com.meltarix.portal.network

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.meltarix.android.pgp.PgpModule
import com.meltarix.android.pgp.controller.key.KeyDownloader
import com.meltarix.android.pgp.controller.key.KeyManager
import com.meltarix.android.pgp.trinity.rest.data.PGPSettings
import com.meltarix.android.pgp.view.dialogs.MailEncrypter
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.LoginException
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.compose.ComposeModule
import com.meltarix.portal.android.mail.compose.identities.Identity
import com.meltarix.portal.android.mail.draftsync.DraftSyncModule
import com.meltarix.portal.android.mail.draftsync.network.DraftUploadRequestBody
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfo
import com.meltarix.portal.android.securityverification.SecurityVerificationModule
import com.meltarix.portal.android.securityverification.UserAnswer
import com.meltarix.portal.android.securityverification.network.rest.ConfirmationProcessMetadataResponse
import com.meltarix.portal.injection.ComponentProvider
import com.sun.net.httpserver.HttpServer
import java.io.*
import java.math.BigInteger
import java.net.*
import java.security.SecureRandom
import java.util.Date
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.bouncycastle.bcpg.*
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags.RSA_GENERAL
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters
import org.bouncycastle.openpgp.*
import org.bouncycastle.openpgp.operator.bc.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.MailBackendStub
import stubs.MailServicesStub

@RunWith(RobolectricTestRunner::class)
class ModuleCommunicatorsTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val component = ComponentProvider.getApplicationComponent()
    private val login = "anna@localhost"
    private lateinit var server: HttpServer
    private lateinit var backend: MailBackendStub
    private lateinit var services: MailServicesStub
    private lateinit var account: Account

    @Before
    fun setUp() {
        // Bound to loopback only. A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0)
        backend = MailBackendStub(server)
        services = MailServicesStub(backend, server)
        server.start()
        // The token from the backend is what lets the app's requests for this account pass the
        // stubs.
        account = component.preferences.newAccount(login, backend.addAccount(login))
        backend.addAccount("bob@localhost")
        backend.addFolder(login, "INBOX", "Inbox", "INBOX")
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun composeRenamesIdentitiesChecksRecipientsAndLoadsThumbnails() = runBlocking {
        services.addIdentity(login, login, "Anna")
        val compose = ComposeModule.plugin.getComposeServiceCommunicator(account.uuid)
        // 204 for renaming an identity the stub holds, 404 for one it does not, and the download
        // shows the rename took effect.
        assertEquals(204, compose.updateIdentityName(login, Identity(login, "Anna B.")).code())
        assertEquals(listOf(Identity(login, "Anna B.")), compose.downloadIdentities().body()!!.identities)
        assertEquals(404, compose.updateIdentityName(login, Identity("eve@localhost", "Eve")).code())

        // Expects a known local account and an outside domain to be valid, an unknown local
        // account to be unknown, and a malformed address to be invalid.
        assertEquals(
            mapOf("bob@localhost" to "VALID", "eve@localhost" to "UNKNOWN", "a@b@c" to "INVALID", "x@example.org" to "VALID"),
            compose.areRecipientsValid(listOf("bob@localhost", "eve@localhost", "a@b@c", "x@example.org")).body(),
        )

        val mail = backend.addMail(login, "INBOX", "Photos", "bob@localhost", 1)
        backend.changeMail(login, mail.id) {
            // Attachment 0 is an image, which comes back scaled to the requested 120 by 80.
            // Attachment 1 is plain text, and asking for its thumbnail gives 415.
            it.attachments.add(MailBackendStub.Attachment("p.png", "image/png", 900, false))
            it.attachments.add(MailBackendStub.Attachment("a.txt", "text/plain", 9, false))
        }
        val image = ImageIO.read(compose.downloadAttachments("Mail/${mail.id}", "0", 120, 80).body()!!.byteStream())
        assertEquals(120 to 80, image.width to image.height)
        assertEquals(415, compose.downloadAttachments("Mail/${mail.id}", "1", 120, 80).code())
    }

    @Test
    fun draftUploadedIsListedReplacedAndTrashed() {
        val drafts = DraftSyncModule.adapter.getDraftSyncServiceCommunicator(account.uuid)
        // The upload response body is parsed with Jackson into the draft's metadata.
        fun upload(subject: String, body: String?) = jacksonObjectMapper().readValue<MailMetaInfo>(
            drafts.uploadDraft(DraftUploadRequestBody(login, listOf("bob@localhost"), subject, body)).body()!!.string(),
        )
        val plan = upload("Plan", "Line one\n\n line two")
        val other = upload("Other", null)
        // The draft's UID is the last path segment of its mail URI.
        val uid = plan.mailURI.substringAfterLast('/')

        val listed = drafts.getDraftsHeaders(null, emptyList(), null)
        // Listed in reverse upload order. Sending back the list's ETag then gets 304.
        assertEquals(listOf("Other", "Plan"), listed.body()!!.mails.map { it.subject })
        assertEquals(304, drafts.getDraftsHeaders(null, emptyList(), listed.headers()["ETag"]).code())
        // The filter keeps only drafts whose internal date is after Plan's, which leaves Other.
        assertEquals(listOf("Other"), drafts.getDraftsHeaders(5, listOf("mail.internaldate.after:${plan.date}"), null).body()!!.mails.map { it.subject })

        assertEquals("Plan 2", drafts.replaceDraft(DraftUploadRequestBody(login, emptyList(), "Plan 2", "Line one\n\n line two"), uid).body()!!.subject)
        // The preview collapses the blank line and leading space: "Line one\n\n line two" becomes
        // "Line one line two", while the body keeps them.
        assertEquals("Line one line two", drafts.getDraftPreviewText(uid).body()!!.string())
        assertEquals("Line one\n\n line two", drafts.getDraftsBody(uid).body()!!.string())

        // Moving both to the trash empties the draft list. The trash records the replaced subject,
        // in the order the URIs were passed.
        drafts.deleteDrafts(listOf(plan.mailURI, other.mailURI), moveToTrash = true)
        assertEquals(emptyList<MailMetaInfo>(), drafts.getDraftsHeaders(null, emptyList(), null).body()!!.mails)
        assertEquals(listOf("Plan 2", "Other"), services.trashedDrafts(login))

        // An account the app does not know has no endpoints: nothing is sent.
        assertThrows(RequestException::class.java) { DraftSyncModule.adapter.getDraftSyncServiceCommunicator("gone").getDraftsBody(uid) }
    }

    @Test
    fun encryptingFetchesTheOwnKeyPairFromTheKeySafeAndReceiversKeysFromTheDirectory() {
        // The key safe gets the account's own secret ring. The directory gets a public-only ring
        // built from the other account's public keys.
        val bob = keyRing("bob@localhost")
        services.putKeySafe(login, armored(keyRing(login)::encode))
        services.putPublicKey("bob@localhost", armored(PGPPublicKeyRing(bob.publicKeys.asSequence().toList())::encode))
        val mime = File(app.cacheDir, "mail.eml").apply { writeText("Subject: Hi\r\n\r\nSecret\r\n") }

        // Result code 0 means encryption went through. Afterwards the key manager holds the
        // receiver's encryption key and the sender's signing key, and an address missing from the
        // directory cannot be downloaded.
        assertEquals(0, MailEncrypter(app).encrypt(account.id, listOf("bob@localhost"), login, mime.path, "pw")!!.resultCode)
        val keys = KeyManager.fromAccountId(account.id)
        assertNotNull(keys.getValidPublicKeyForEncryption(app, "bob@localhost"))
        assertNotNull(keys.getValidSigningKey(app, login))
        assertFalse(KeyDownloader(app).downloadPublicKey(account.id, "carol@localhost"))

        val pgp = PgpModule.plugin.getPgpServiceCommunicator(account.id)!!
        services.putPgpSettings(login, """{"pgpEnabled":true,"keySafeEnabled":true}""")
        assertEquals(PGPSettings(pgpEnabled = true, keySafeEnabled = true), pgp.getPGPSettings().body())
        // The changelog is guarded by ETags: the current tag gives 304, a stale If-Match gives 412
        // and leaves "v1" in place, and after the delete a read gives 404.
        val etag = pgp.putEncryptedChangelog(null, "v1".toRequestBody()).headers()["ETag"]
        assertEquals(304, pgp.getEncryptedChangelog(etag).code())
        assertEquals(412, pgp.putEncryptedChangelog("\"stale\"", "v2".toRequestBody()).code())
        assertEquals("v1", pgp.getEncryptedChangelog(null).body()!!.string())
        assertEquals(204, pgp.deleteEncryptedChangelog().code())
        assertEquals(404, pgp.getEncryptedChangelog(null).code())

        // With an expired token the key safe download reports false instead of throwing.
        account.accessToken = "expired"
        assertFalse(KeyDownloader(app).downloadKeySafe(account.id))
    }

    @Test
    fun securityVerificationShowsTheLoginAndRecordsOneAnswer() = runBlocking {
        // The metadata shows who logged in and from where; an unknown process ID gives 404.
        services.addConfirmationProcess(login, "p-1", "Anna", "Firefox on Linux, Berlin")
        val verification = SecurityVerificationModule.adapter.getSecurityVerificationCommunicator(account.uuid)
        assertEquals(ConfirmationProcessMetadataResponse("Anna", "Firefox on Linux, Berlin"), verification.requestConfirmationMetadata("p-1").body())
        assertEquals(404, verification.requestConfirmationMetadata("p-2").code())
        assertEquals(204, verification.sendUserAnswer("p-1", UserAnswer.BLOCK).code())
        assertEquals("BLOCK", services.answerOf("p-1"))
        // Only the first answer is recorded; a second gives 409.
        assertEquals(409, verification.sendUserAnswer("p-1", UserAnswer.CONFIRM).code())

        account.accessToken = "expired"
        // With an expired token the call throws RequestException, with the login failure as its
        // inner exception.
        val refused = assertThrows(RequestException::class.java) { runBlocking { verification.sendUserAnswer("p-1", UserAnswer.CONFIRM) } }
        assertTrue(refused.innerException is LoginException)
    }

    @Test
    fun trafficControlSendsTheDebugTestHeaderAndPausesOnRetryAfterUnlessSwitchedOff() {
        val seen = mutableListOf<String?>()
        // Records the test header of each request that reaches the handler, and answers every one
        // with 503 and a 60 s Retry-After.
        server.createContext("/busy") { exchange ->
            seen += exchange.requestHeaders.getFirst("X-UI-App-Test")
            exchange.responseHeaders.set("Retry-After", "60")
            exchange.sendResponseHeaders(503, -1)
            exchange.close()
        }
        val prefs = app.getSharedPreferences("TrafficControlPreferences", 0)
        prefs.edit().putString("PREF_TRAFFIC_CONTROL_X_UI_APP_TEST_HEADER", "beta").commit()
        val call = { component.okHttpClient().newCall(Request.Builder().url("http://localhost:8089/busy").build()).execute().use { it.code } }

        // The first call reaches the server. The second, inside the retry window, fails with
        // IOException before reaching it, so it adds nothing to seen.
        assertEquals(503, call())
        assertThrows(IOException::class.java) { call() }
        // Mode 2 turns traffic control off: the call reaches the server despite the pending
        // Retry-After and carries no test header, hence the trailing null.
        prefs.edit().putInt("TrafficControlSelectedMode", 2).commit()
        assertEquals(503, call())
        assertEquals(listOf("beta", null), seen)
    }

    private fun keyRing(userId: String): PGPSecretKeyRing {
        // RSA with public exponent 65537, 1024-bit modulus and prime certainty 12.
        val rsa = RSAKeyPairGenerator().apply { init(RSAKeyGenerationParameters(BigInteger.valueOf(65537), SecureRandom(), 1024, 12)) }
        val sha1 = BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1)
        // Self-certified key ring: SHA-1 computes the secret-key checksums, signatures use
        // SHA-256, and the secret key is AES-256 encrypted under "pw".
        return PGPKeyRingGenerator(
            PGPSignature.POSITIVE_CERTIFICATION, BcPGPKeyPair(RSA_GENERAL, rsa.generateKeyPair(), Date()), userId, sha1, null, null,
            BcPGPContentSignerBuilder(RSA_GENERAL, HashAlgorithmTags.SHA256),
            BcPBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256, sha1).build("pw".toCharArray()),
        ).generateSecretKeyRing()
    }

    /**
     * use closes the armored stream, which writes the armor trailer before the bytes are turned
     * into a string.
     */
    private fun armored(encode: (OutputStream) -> Unit) =
        ByteArrayOutputStream().also { bytes -> ArmoredOutputStream(bytes).use { encode(it) } }.toString("US-ASCII")
}
