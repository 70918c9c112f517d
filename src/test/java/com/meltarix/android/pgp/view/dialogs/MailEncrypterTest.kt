/*
 * Encrypts a small MIME mail through MailEncrypter with keys made on the fly, then opens the
 * result with Bouncy Castle as a receiver would. Each test instance generates three key rings and,
 * in init, imports the sender's full ring and two receivers' public rings for account 1.
 * decryptAndVerify walks the expected packet nesting: encrypted data, then compressed data, then a
 * one-pass signature, the literal mail and the closing signature.
 */
package com.meltarix.android.pgp.view.dialogs

import android.content.Context
import com.meltarix.android.pgp.PgpModule
import com.meltarix.android.pgp.controller.key.KeyManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.math.BigInteger
import java.security.SecureRandom
import java.util.Date
import org.bouncycastle.bcpg.ArmoredOutputStream
import org.bouncycastle.bcpg.HashAlgorithmTags
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags.RSA_GENERAL
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags
import org.bouncycastle.bcpg.sig.KeyFlags
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters
import org.bouncycastle.openpgp.*
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory
import org.bouncycastle.openpgp.operator.bc.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MailEncrypterTest {

    // The context the app's start hands the PGP module.
    private val app: Context = PgpModule.context
    /**
     * Each ring's password is needed again later, to unlock its secret subkey for decryption.
     */
    private val alice = keyRing("Alice <alice@example.org>", "alice-pw")
    private val bob = keyRing("Bob <bob@example.org>", "bob-pw")
    private val carol = keyRing("carol@example.org", "carol-pw")
    /**
     * Every decrypted copy must equal this text exactly.
     */
    private val mime = File(app.cacheDir, "mail.eml").apply { writeText("Subject: Hi\r\n\r\nSecret text\r\n") }

    /**
     * Only the sender's ring carries secret keys. The three armored blocks are joined into one
     * string for a single import call.
     */
    init {
        // As the key service hands them: the own key pair, the correspondents' public keys.
        KeyManager.fromAccountId(1).importKeys(app, armored(alice::encode) + armored(publicRing(bob)::encode) + armored(publicRing(carol)::encode))
    }

    @Test
    fun encryptsForSenderAndReceiversAndSignsWithSendersKey() {
        // The second receiver is written in capitals, yet decryption with that ring must succeed,
        // so the key lookup must match the address regardless of case.
        val result = MailEncrypter(app).encrypt(1, listOf("bob@example.org", "CAROL@example.org"), "alice@example.org", mime.path, "alice-pw")!!

        assertEquals(0, result.resultCode)
        // The result points at the encrypted file through a URI whose path is a local file path.
        val encrypted = File(result.uri!!.path!!)
        // All three rings, the sender's included, must decrypt the same file, and each copy must
        // carry a valid signature by the sender's master key.
        for ((ring, password) in listOf(bob to "bob-pw", carol to "carol-pw", alice to "alice-pw")) {
            assertEquals(mime.readText(), decryptAndVerify(encrypted, ring, password, alice.publicKey))
        }
    }

    @Test
    fun failuresGiveTheirResultCodes() {
        val encrypter = MailEncrypter(app)
        // Failure codes by cause: 8 for a wrong passphrase and 10 for account 2, which has no keys
        // imported here.
        assertEquals(8, encrypter.encrypt(1, listOf("bob@example.org"), "alice@example.org", mime.path, "wrong")!!.resultCode)
        assertEquals(10, encrypter.encrypt(2, listOf("bob@example.org"), "alice@example.org", mime.path, "alice-pw")!!.resultCode)
        // A missing MIME path gives code 2, and an empty receiver list gives no result object at
        // all.
        assertEquals(2, encrypter.encrypt(1, listOf("bob@example.org"), "alice@example.org", null, "alice-pw")!!.resultCode)
        assertNull(encrypter.encrypt(1, emptyList(), "alice@example.org", mime.path, "alice-pw"))
    }

    private fun decryptAndVerify(file: File, ring: PGPSecretKeyRing, password: String, signer: PGPPublicKey): String {
        // The list holds one entry per key the mail was encrypted to, and the first one whose key
        // id this ring has a secret key for is opened.
        val encryptedData = (BcPGPObjectFactory(PGPUtil.getDecoderStream(file.inputStream())).nextObject() as PGPEncryptedDataList)
            .encryptedDataObjects.asSequence().filterIsInstance<PGPPublicKeyEncryptedData>().first { ring.getSecretKey(it.keyID) != null }
        val privateKey = ring.getSecretKey(encryptedData.keyID)
            .extractPrivateKey(BcPBESecretKeyDecryptorBuilder(BcPGPDigestCalculatorProvider()).build(password.toCharArray()))
        // Decryption yields compressed data, and its stream gives the signed packets in order.
        val compressed = BcPGPObjectFactory(encryptedData.getDataStream(BcPublicKeyDataDecryptorFactory(privateKey))).nextObject() as PGPCompressedData
        val packets = BcPGPObjectFactory(compressed.dataStream)
        // The one-pass signature comes before the content, so the verifier is initialised with the
        // signer's public key before the literal data is read and fed to it.
        val onePassSignature = (packets.nextObject() as PGPOnePassSignatureList)[0].apply { init(BcPGPContentVerifierBuilderProvider(), signer) }
        val content = (packets.nextObject() as PGPLiteralData).inputStream.readBytes()
        onePassSignature.update(content)
        assertTrue(onePassSignature.verify((packets.nextObject() as PGPSignatureList)[0]))
        // The integrity check of the encrypted data needs its stream read to the end, so it can
        // only run after the content and signature are read.
        assertTrue(encryptedData.verify())
        return String(content)
    }

    /** A signing master key and an encryption subkey, as common OpenPGP programs make them. */
    private fun keyRing(userId: String, password: String): PGPSecretKeyRing {
        // One generator, 1024-bit RSA with exponent 65537, makes both the master and the subkey
        // pair.
        val rsa = RSAKeyPairGenerator().apply { init(RSAKeyGenerationParameters(BigInteger.valueOf(65537), SecureRandom(), 1024, 12)) }
        // SHA-1 serves as the secret-key checksum and as the digest for deriving the key from the
        // passphrase.
        val sha1 = BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1)
        // Key usage goes into a signature subpacket: the master key certifies and signs, and the
        // subkey encrypts.
        fun flags(keyFlags: Int) = PGPSignatureSubpacketGenerator().apply { setKeyFlags(false, keyFlags) }.generate()
        return PGPKeyRingGenerator(
            PGPSignature.POSITIVE_CERTIFICATION, BcPGPKeyPair(RSA_GENERAL, rsa.generateKeyPair(), Date()), userId, sha1,
            flags(KeyFlags.CERTIFY_OTHER or KeyFlags.SIGN_DATA), null,
            BcPGPContentSignerBuilder(RSA_GENERAL, HashAlgorithmTags.SHA256),
            BcPBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256, sha1).build(password.toCharArray())
        ).apply { addSubKey(BcPGPKeyPair(RSA_GENERAL, rsa.generateKeyPair(), Date()), flags(KeyFlags.ENCRYPT_COMMS or KeyFlags.ENCRYPT_STORAGE), null) }
            .generateSecretKeyRing()
    }

    /**
     * The public ring keeps the master key and subkey with their signatures, but no secret parts.
     */
    private fun publicRing(ring: PGPSecretKeyRing) = PGPPublicKeyRing(ring.publicKeys.asSequence().toList())

    /**
     * Closing the armored stream writes the armor footer before the bytes are read back as ASCII
     * text.
     */
    private fun armored(encode: (OutputStream) -> Unit) =
        ByteArrayOutputStream().also { bytes -> ArmoredOutputStream(bytes).use { encode(it) } }.toString("US-ASCII")
}
