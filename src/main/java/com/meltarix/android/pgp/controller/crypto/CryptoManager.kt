/*
 * Turns a MIME mail file into a signed and encrypted, ASCII-armored OpenPGP message in a new file
 * under the cache's pgp directory. The signing key is unlocked through the given KeyManager first,
 * so a wrong password fails before any file is made. The output is a set of nested streams: armor
 * around encryption around ZIP compression. Inside the compressed stream the packets come in
 * one-pass order: signature header, literal data, then the signature, which is fed the same bytes
 * as the literal data.
 */
package com.meltarix.android.pgp.controller.crypto

import android.content.Context
import android.net.Uri

import com.meltarix.android.pgp.controller.key.KeyManager
import com.meltarix.android.pgp.exception.PrettyGoodException
import com.meltarix.android.pgp.model.EncryptUriResult

import java.io.File
import java.io.IOException
import java.security.SecureRandom
import java.util.Date
import java.util.UUID

import org.bouncycastle.bcpg.ArmoredOutputStream
import org.bouncycastle.bcpg.CompressionAlgorithmTags
import org.bouncycastle.bcpg.HashAlgorithmTags
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags
import org.bouncycastle.openpgp.PGPCompressedDataGenerator
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator
import org.bouncycastle.openpgp.PGPException
import org.bouncycastle.openpgp.PGPLiteralData
import org.bouncycastle.openpgp.PGPLiteralDataGenerator
import org.bouncycastle.openpgp.PGPPublicKey
import org.bouncycastle.openpgp.PGPSecretKey
import org.bouncycastle.openpgp.PGPSignature
import org.bouncycastle.openpgp.PGPSignatureGenerator
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator

import timber.log.Timber

/**
 * OpenPGP operations on mail content.
 */
class CryptoManager {

    /**
     * Signs the file at [mimeMessagePath] with [signingKey] and encrypts it for [publicKeys], as an ASCII-armored
     * OpenPGP message written to a new file in the cache. [password] unlocks the signing key.
     *
     * @throws IOException if there is no key to encrypt for, or the file can't be read or written
     * @throws PrettyGoodException if the password does not unlock the signing key
     */
    @Throws(IOException::class, PrettyGoodException::class, PGPException::class)
    fun encrypt(
        context: Context,
        mimeMessagePath: String,
        publicKeys: Set<PGPPublicKey>,
        signingKey: PGPSecretKey?,
        password: CharArray,
        keyManager: KeyManager
    ): EncryptUriResult {
        // An empty recipient set stops here, before the key is unlocked or any file is created.
        if (publicKeys.isEmpty()) {
            throw IOException("no public key to encrypt for")
        }
        checkNotNull(signingKey) { "no valid signing key" }
        val privateKey = keyManager.extractPrivateKey(signingKey, password)
        val mimeMessage = File(mimeMessagePath)
        // A random UUID name gives each call its own file; mkdirs creates the pgp directory on
        // first use.
        val encryptedFile = File(File(context.cacheDir, "pgp").apply { mkdirs() }, "${UUID.randomUUID()}.asc")

        val signatureGenerator = PGPSignatureGenerator(
            BcPGPContentSignerBuilder(signingKey.publicKey.algorithm, HashAlgorithmTags.SHA256)
        )
        // A binary-document signature covers the bytes exactly as read, which matches the BINARY
        // literal data written below.
        signatureGenerator.init(PGPSignature.BINARY_DOCUMENT, privateKey)
        // Only the first user id, if there is one, goes into the hashed signer user id subpacket;
        // a key with no user ids signs without it.
        signingKey.userIDs.asSequence().firstOrNull()?.let { userId ->
            signatureGenerator.setHashedSubpackets(
                PGPSignatureSubpacketGenerator().apply { addSignerUserID(false, userId) }.generate()
            )
        }
        // AES-256 with an integrity packet, and one session key encryption per recipient key.
        val encryptedDataGenerator = PGPEncryptedDataGenerator(
            BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
                .setWithIntegrityPacket(true)
                .setSecureRandom(SecureRandom())
        )
        publicKeys.forEach { encryptedDataGenerator.addMethod(BcPublicKeyKeyEncryptionMethodGenerator(it)) }

        // The nested use blocks close innermost first, so the literal, compressed and encrypted
        // packets are finished before the armor trailer is written.
        ArmoredOutputStream(encryptedFile.outputStream()).use { armored ->
            encryptedDataGenerator.open(armored, ByteArray(BUFFER_SIZE)).use { encrypted ->
                val compressedDataGenerator = PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP)
                compressedDataGenerator.open(encrypted).use { compressed ->
                    signatureGenerator.generateOnePassVersion(false).encode(compressed)
                    // The literal header records the file's name, length and modification time,
                    // taken before reading, so the file must not change while it is copied.
                    PGPLiteralDataGenerator().open(
                        compressed, PGPLiteralData.BINARY, mimeMessage.name, mimeMessage.length(), Date(mimeMessage.lastModified())
                    ).use { literal ->
                        mimeMessage.inputStream().use { input ->
                            val buffer = ByteArray(BUFFER_SIZE)
                            var read = input.read(buffer)
                            // read returns -1 at the end of the file, which ends the loop; each
                            // chunk goes both into the literal packet and into the signature.
                            while (read > 0) {
                                literal.write(buffer, 0, read)
                                signatureGenerator.update(buffer, 0, read)
                                read = input.read(buffer)
                            }
                        }
                    }
                    signatureGenerator.generate().encode(compressed)
                }
            }
        }
        Timber.d("encrypted %s for %d keys", mimeMessage.name, publicKeys.size)
        return EncryptUriResult(Uri.fromFile(encryptedFile), 0)
    }

    private companion object {
        /**
         * 65536 bytes, used for the encryption stream's buffer and the copy buffer.
         */
        const val BUFFER_SIZE = 1 shl 16
    }
}
