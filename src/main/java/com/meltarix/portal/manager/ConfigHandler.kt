package com.meltarix.portal.manager

/**
 * Holds the app's configuration.
 */
class ConfigHandler
