/*
 * Carries the feedback dialog's texts and filing data through a Bundle as a Parcelable.
 * writeToParcel writes the eleven strings as one list and then the account id, and CREATOR reads
 * them back in that same order. So the order in texts() and the indices in createFromParcel have
 * to change together.
 */
package com.meltarix.portal.android.mail.feedbackdialog.domain

import android.os.Parcel
import android.os.Parcelable

/** The texts of the feedback dialog and what the feedback is filed under. */
data class FeedbackDialogConfig(
    val dialogTitle: String,
    val dialogSubtitle: String,
    val dialogPositiveBtnTxt: String,
    val dialogNegativeBtnTxt: String,
    val dialogCancelBtnTxt: String,
    val dialogTextFieldHint: String,
    val dialogTextFieldValidationMessage: String,
    val feedbackCampaign: String,
    val feedbackVariant: String,
    val feedbackAccountId: Long,
    val feedbackTestgroup: String,
    val dialogOptionalText: String,
) : Parcelable {

    /**
     * feedbackAccountId is the only field that is not a string, so it stays out of this list and
     * is written on its own after it.
     */
    private fun texts() = listOf(
        dialogTitle, dialogSubtitle, dialogPositiveBtnTxt, dialogNegativeBtnTxt, dialogCancelBtnTxt, dialogTextFieldHint,
        dialogTextFieldValidationMessage, feedbackCampaign, feedbackVariant, feedbackTestgroup, dialogOptionalText,
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(texts())
        dest.writeLong(feedbackAccountId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FeedbackDialogConfig> {
            override fun createFromParcel(source: Parcel): FeedbackDialogConfig {
                val t = ArrayList<String>().also(source::readStringList)
                // Indices 0 to 8 are the fields before feedbackAccountId and 9 to 10 the two after
                // it, matching texts(). readLong runs after readStringList because the long was
                // written second.
                return FeedbackDialogConfig(t[0], t[1], t[2], t[3], t[4], t[5], t[6], t[7], t[8], source.readLong(), t[9], t[10])
            }

            override fun newArray(size: Int) = arrayOfNulls<FeedbackDialogConfig>(size)
        }
    }
}
