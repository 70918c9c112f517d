package com.meltarix.portal.cocosconfig

/**
 * Updates the remote (Cocos) configuration.
 */
class ConfigUpdater
