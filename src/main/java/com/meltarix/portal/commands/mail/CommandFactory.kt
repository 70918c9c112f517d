package com.meltarix.portal.commands.mail

/**
 * Creates the mail commands.
 */
class CommandFactory
