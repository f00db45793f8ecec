package com.ixtafen.crossstitch40.turntable_backup

/** Whoever the earlier wheel would tell about a spin; that wheel calls nothing on it. */
interface TurntableListener
