/*
 * Keeps the OpenPGP keys of one account in two files, public.pgp and secret.pgp, under
 * pgp/<accountId> in the app's files directory, and answers which key to encrypt to or sign with.
 * Every method reads the files afresh, so instances made by fromAccountId hold only the account id
 * and share state only through those files. importKeys merges armored key text into both
 * collections and rewrites them. The lookups keep rings whose master key is unrevoked, unexpired
 * and carries the address, then pick the newest usable subkey. extractPrivateKey unlocks a chosen
 * secret key with its password.
 */
package com.meltarix.android.pgp.controller.key

import android.content.Context

import com.meltarix.android.pgp.exception.PrettyGoodException

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

import org.bouncycastle.bcpg.ArmoredInputStream
import org.bouncycastle.bcpg.sig.KeyFlags
import org.bouncycastle.openpgp.PGPException
import org.bouncycastle.openpgp.PGPPrivateKey
import org.bouncycastle.openpgp.PGPPublicKey
import org.bouncycastle.openpgp.PGPPublicKeyRing
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection
import org.bouncycastle.openpgp.PGPSecretKey
import org.bouncycastle.openpgp.PGPSecretKeyRing
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider

import timber.log.Timber

/**
 * The PGP keys of one account: the public keys of its correspondents and its own key pairs, kept in the app's
 * files per account.
 */
class KeyManager private constructor(private val accountId: Long) {

    /**
     * Imports armored keys, as the PGP key service or directory hands them: public and secret key rings, one or more
     * armored blocks. A ring already kept is replaced by the imported one.
     */
    @Throws(IOException::class, PGPException::class)
    fun importKeys(context: Context, armoredKeys: String) {
        // Both collections are loaded first, so imported rings merge into what is already kept,
        // and nothing is written unless every block parses.
        var publicRings = loadPublicKeyRings(context)
        var secretRings = loadSecretKeyRings(context)
        // The backreference makes each block end with the END line of its own type, and the lazy
        // match keeps several blocks apart instead of spanning them.
        for (block in ARMORED_BLOCK.findAll(armoredKeys)) {
            val armored = ArmoredInputStream(ByteArrayInputStream(block.value.toByteArray(Charsets.US_ASCII)))
            for (keyObject in BcPGPObjectFactory(armored)) {
                when (keyObject) {
                    is PGPPublicKeyRing -> publicRings = putPublicKeyRing(publicRings, keyObject)
                    is PGPSecretKeyRing -> {
                        // BouncyCastle refuses to add a ring whose master key id is already
                        // present, so any kept ring with that id is removed first and the imported
                        // ring replaces it.
                        if (secretRings.contains(keyObject.secretKey.keyID)) {
                            secretRings = PGPSecretKeyRingCollection.removeSecretKeyRing(
                                secretRings,
                                secretRings.getSecretKeyRing(keyObject.secretKey.keyID)
                            )
                        }
                        secretRings = PGPSecretKeyRingCollection.addSecretKeyRing(secretRings, keyObject)
                        // The own public key is needed to encrypt the sender's copy.
                        publicRings = putPublicKeyRing(publicRings, PGPPublicKeyRing(keyObject.publicKeys.asSequence().toList()))
                    }
                    else -> Timber.w("ignoring %s in imported keys", keyObject?.javaClass?.simpleName)
                }
            }
        }
        val directory = keyDirectory(context).apply { mkdirs() }
        File(directory, PUBLIC_KEYS_FILE).writeBytes(publicRings.encoded)
        File(directory, SECRET_KEYS_FILE).writeBytes(secretRings.encoded)
    }

    /**
     * The newest key of [email] that may encrypt: not revoked, not expired, of a valid key ring; null if there is
     * none.
     */
    fun getValidPublicKeyForEncryption(context: Context, email: String?): PGPPublicKey? {
        // A null address has no key; an address with no matching valid ring also gives null,
        // because maxByOrNull on an empty list returns null.
        email ?: return null
        return loadPublicKeyRings(context)
            .filter { ring -> isValidRingOf(ring.publicKey, email) }
            .flatMap { ring -> ring.publicKeys.asSequence().filter { it.isEncryptionKey && isValidKey(ring.publicKey, it, ENCRYPT_FLAGS) }.toList() }
            .maxByOrNull { it.creationTime }
    }

    /**
     * The newest own secret key of [email] that may sign: with private key material, not revoked, not expired; null
     * if there is none.
     */
    fun getValidSigningKey(context: Context, email: String?): PGPSecretKey? {
        email ?: return null
        // Only rings whose master key is unrevoked, unexpired and has a user id with the address
        // count; within those rings, isPrivateKeyEmpty drops secret keys that carry no private
        // part.
        return loadSecretKeyRings(context)
            .filter { ring -> isValidRingOf(ring.publicKey, email) }
            .flatMap { ring ->
                ring.secretKeys.asSequence()
                    .filter { it.isSigningKey && !it.isPrivateKeyEmpty && isValidKey(ring.publicKey, it.publicKey, KeyFlags.SIGN_DATA) }
                    .toList()
            }
            .maxByOrNull { it.publicKey.creationTime }
    }

    /**
     * Unlocks [secretKey] with [password]; a wrong password gives a [PrettyGoodException].
     */
    @Throws(PrettyGoodException::class)
    fun extractPrivateKey(secretKey: PGPSecretKey, password: CharArray): PGPPrivateKey {
        try {
            return secretKey.extractPrivateKey(
                BcPBESecretKeyDecryptorBuilder(BcPGPDigestCalculatorProvider()).build(password)
            )
        } catch (e: PGPException) {
            throw PrettyGoodException("private key ${java.lang.Long.toHexString(secretKey.keyID)} not unlocked", e)
        }
    }

    /**
     * Puts ring in place of any kept ring with the same master key id; the collections are
     * immutable, so a new collection is returned.
     */
    private fun putPublicKeyRing(rings: PGPPublicKeyRingCollection, ring: PGPPublicKeyRing): PGPPublicKeyRingCollection {
        val keyId = ring.publicKey.keyID
        val remaining = if (rings.contains(keyId)) {
            PGPPublicKeyRingCollection.removePublicKeyRing(rings, rings.getPublicKeyRing(keyId))
        } else {
            rings
        }
        return PGPPublicKeyRingCollection.addPublicKeyRing(remaining, ring)
    }

    /**
     * The address is trimmed and then compared, ignoring case, against the address part of each
     * user id.
     */
    private fun isValidRingOf(masterKey: PGPPublicKey, email: String): Boolean =
        !masterKey.hasRevocation() && !isExpired(masterKey) &&
            masterKey.userIDs.asSequence().any { emailOf(it).equals(email.trim(), ignoreCase = true) }

    private fun isValidKey(masterKey: PGPPublicKey, key: PGPPublicKey, wantedFlags: Int): Boolean {
        if (key.hasRevocation() || isExpired(key)) {
            return false
        }
        // Without a key flags subpacket the algorithm alone decides what the key may do.
        val flags = keyFlags(masterKey, key) ?: return true
        // Any one of the wanted flags is enough: a subkey flagged for storage only, 0x08, gives
        // 0x08 and 0x0C, which is nonzero, so it may encrypt.
        return flags and wantedFlags != 0
    }

    private fun keyFlags(masterKey: PGPPublicKey, key: PGPPublicKey): Int? {
        // Flags from all of the master key's signatures on this key are combined with or. A
        // signature without key flags adds 0, so a result of zero means no flags were set, and
        // null is returned.
        val flags = key.signatures.asSequence()
            .filter { it.keyID == masterKey.keyID && it.hashedSubPackets != null }
            .map { it.hashedSubPackets.keyFlags }
            .fold(0) { all, flags -> all or flags }
        return if (flags == 0) null else flags
    }

    /**
     * A validSeconds of 0 means the key never expires; otherwise the creation time plus the
     * validity, in milliseconds, is compared with now.
     */
    private fun isExpired(key: PGPPublicKey): Boolean =
        key.validSeconds > 0 && key.creationTime.time + key.validSeconds * 1000 < System.currentTimeMillis()

    /**
     * For a user id of the form Name <addr> this gives addr; without '<' the whole id is kept,
     * then cut at any '>' and trimmed.
     */
    private fun emailOf(userId: String): String =
        userId.substringAfterLast('<', userId).substringBefore('>').trim()

    private fun loadPublicKeyRings(context: Context): PGPPublicKeyRingCollection =
        read(context, PUBLIC_KEYS_FILE) { PGPPublicKeyRingCollection(it, BcKeyFingerprintCalculator()) }
            ?: PGPPublicKeyRingCollection(emptyList())

    private fun loadSecretKeyRings(context: Context): PGPSecretKeyRingCollection =
        read(context, SECRET_KEYS_FILE) { PGPSecretKeyRingCollection(it, BcKeyFingerprintCalculator()) }
            ?: PGPSecretKeyRingCollection(emptyList())

    private fun <T> read(context: Context, name: String, parse: (InputStream) -> T): T? {
        val file = File(keyDirectory(context), name)
        return if (file.exists()) file.inputStream().use(parse) else null
    }

    private fun keyDirectory(context: Context) = File(context.filesDir, "pgp/$accountId")

    companion object {
        private const val PUBLIC_KEYS_FILE = "public.pgp"
        private const val SECRET_KEYS_FILE = "secret.pgp"
        // Group 1 captures the block type, such as PUBLIC KEY BLOCK, and DOT_MATCHES_ALL lets the
        // match run across lines.
        private val ARMORED_BLOCK = Regex("-----BEGIN PGP ([A-Z ]+)-----.*?-----END PGP \\1-----", RegexOption.DOT_MATCHES_ALL)
        private const val ENCRYPT_FLAGS = KeyFlags.ENCRYPT_COMMS or KeyFlags.ENCRYPT_STORAGE

        @JvmStatic
        fun fromAccountId(accountId: Long): KeyManager = KeyManager(accountId)
    }
}
