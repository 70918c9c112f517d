package com.meltarix.portal.core.restmail.sync.virtualfolder.folders

/**
 * A kind of smart folder the app knows.
 */
interface VirtualFolder
