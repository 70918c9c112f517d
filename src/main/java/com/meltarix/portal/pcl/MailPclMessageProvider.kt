package com.meltarix.portal.pcl

import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.repository.PCLMessageRepository

/** The PCL message a mail screen shows at its top, if one may be shown there now. */
class MailPclMessageProvider(private val pclMessageRepository: PCLMessageRepository) {

    suspend fun getPclMessage(accountId: Long, tag: String): PCLMessage? = pclMessageRepository.getMessageToDisplay(accountId, tag)
}
