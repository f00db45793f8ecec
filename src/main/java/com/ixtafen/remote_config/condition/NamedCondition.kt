package com.ixtafen.remote_config.condition

/** A candidate value and the condition under which it applies. */
data class NamedCondition<N, C : Condition>(val name: N, val condition: C)
