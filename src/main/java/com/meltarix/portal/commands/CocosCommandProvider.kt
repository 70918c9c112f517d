package com.meltarix.portal.commands

/**
 * Provides the commands that fetch the remote (Cocos) configuration.
 */
class CocosCommandProvider
