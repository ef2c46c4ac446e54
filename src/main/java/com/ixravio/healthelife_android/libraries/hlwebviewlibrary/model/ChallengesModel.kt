package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model

/**
 * Answer of the challenges API: the user's challenges, as parsed by Gson.
 */
data class ChallengesModel(
    val challenges: List<Any> = emptyList()
)
