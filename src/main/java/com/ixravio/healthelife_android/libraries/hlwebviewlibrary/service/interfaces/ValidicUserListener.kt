/*
 * Callback for the Validic user request: the user's Validic credentials on success, otherwise a
 * bare failure.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces

import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.ValidicUser

interface ValidicUserListener {
    fun onValidicUserServiceCallSuccess(validicUser: ValidicUser)
    fun onValidicUserServiceCallFailure()
}
