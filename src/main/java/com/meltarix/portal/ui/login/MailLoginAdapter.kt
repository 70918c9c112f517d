package com.meltarix.portal.ui.login

import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.cocosconfig.ConfigUpdater
import com.meltarix.portal.commands.CocosCommandProvider
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeGrantHandler
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.manager.ConfigHandler
import com.meltarix.portal.manager.LoginWizardConfigBlock
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The app's side of the login module, handed to
 * [com.meltarix.portal.android.mail.login.LoginModule.init]. Built by [MailLoginAdapter_Factory].
 */
class MailLoginAdapter(
    private val context: Context,
    private val cocosCommandProvider: CocosCommandProvider,
    private val preferences: Preferences,
    private val commandFactory: CommandFactory,
    private val authorizationCodeGrantHandler: AuthorizationCodeGrantHandler,
    private val configUpdater: ConfigUpdater,
    private val configHandler: ConfigHandler,
    private val featureManager: FeatureManager,
    private val loginWizardConfigBlock: LoginWizardConfigBlock,
    private val backgroundDispatcher: CoroutineDispatcher,
)
