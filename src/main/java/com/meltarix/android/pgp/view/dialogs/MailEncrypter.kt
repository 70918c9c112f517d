/*
 * Encrypts a MIME message file for the sender and every receiver and signs it with the sender's
 * signing key. Any keys the account's key manager lacks are downloaded first. The keys are then
 * looked up again and handed to the crypto manager. Each failure becomes a result with no data and
 * its own error code.
 */
package com.meltarix.android.pgp.view.dialogs

import android.content.Context

import com.meltarix.android.pgp.controller.crypto.CryptoManager
import com.meltarix.android.pgp.controller.key.KeyDownloader
import com.meltarix.android.pgp.controller.key.KeyManager
import com.meltarix.android.pgp.exception.PrettyGoodException
import com.meltarix.android.pgp.model.EncryptUriResult

import java.io.IOException

import org.bouncycastle.openpgp.PGPPublicKey

import timber.log.Timber

/**
 * Encrypts a mail for the sender and its receivers and signs it with the sender's key.
 */
class MailEncrypter(private val context: Context) {
    fun encrypt(
        accountId: Long,
        receivers: List<String>,
        senderEmail: String?,
        mimeMessagePath: String?,
        privateKeyPassword: String
    ): EncryptUriResult? {
        val cryptoManager = CryptoManager()
        val keyManager = KeyManager.fromAccountId(accountId)

        // An empty receiver list returns null before any key is fetched or any encryption runs.
        if (receivers.isEmpty()) {
            return null
        }

        var encryptUriResult: EncryptUriResult?
        try {
            // Keys not kept yet are fetched first: the own key pair from the key safe, the
            // receivers' public keys from the directory.
            val keyDownloader = KeyDownloader(context)
            // Only missing keys trigger a download, so the lookups below see the fetched keys. A
            // receiver still without a key after this is simply left out of the key set.
            if (keyManager.getValidSigningKey(context, senderEmail) == null) keyDownloader.downloadKeySafe(accountId)
            receivers.filter { getPgpPublicKey(keyManager, it) == null }.forEach { keyDownloader.downloadPublicKey(accountId, it) }

            // A set, so a sender who is also a receiver contributes one key, not two.
            val publicKeys = HashSet<PGPPublicKey>()
            val senderPgpPublicKey = getPgpPublicKey(keyManager, senderEmail)
            senderPgpPublicKey?.let { publicKeys.add(it) }
            for (receiver in receivers) {
                getPgpPublicKey(keyManager, receiver)?.let { publicKeys.add(it) }
            }

            val signingKey = keyManager.getValidSigningKey(context, senderEmail)
            // A null mimeMessagePath throws at the non-null assertion and ends in the generic
            // Exception branch below.
            encryptUriResult = cryptoManager.encrypt(
                context,
                mimeMessagePath!!,
                publicKeys,
                signingKey,
                privateKeyPassword.toCharArray(),
                keyManager
            )
        } catch (e: PrettyGoodException) {
            // The general Exception branch has to stay last, because placed earlier it would take
            // the two more specific cases above.
            encryptUriResult = EncryptUriResult(null, 8)
            Timber.e(e, "encrypting failed - wrong private key password")
        } catch (e: IOException) {
            encryptUriResult = EncryptUriResult(null, 10)
            Timber.e(e, "encrypting failed - no public key found")
        } catch (e: Exception) {
            encryptUriResult = EncryptUriResult(null, 2)
            Timber.e(e, "encrypting failed - error")
        }

        return encryptUriResult
    }

    private fun getPgpPublicKey(keyManager: KeyManager, email: String?): PGPPublicKey? {
        return keyManager.getValidPublicKeyForEncryption(context, email)
    }

}
