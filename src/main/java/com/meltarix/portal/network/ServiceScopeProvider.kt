package com.meltarix.portal.network

/**
 * Names the service a communicator's calls belong to, for the token they are made with.
 */
interface ServiceScopeProvider
