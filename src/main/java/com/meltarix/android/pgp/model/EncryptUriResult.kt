package com.meltarix.android.pgp.model

import android.net.Uri

/**
 * The outcome of encrypting a mail: the Uri of the encrypted content, or a null Uri and the error code.
 */
data class EncryptUriResult(val uri: Uri?, val resultCode: Int)
