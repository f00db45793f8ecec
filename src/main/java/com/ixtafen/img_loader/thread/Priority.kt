package com.ixtafen.img_loader.thread

/**
 * A higher value runs first. Among equal priorities, order true runs the older task first and
 * false the newer one.
 */
enum class Priority(val value: Int, val order: Boolean) {
    RUN_NOW(3, true),
    /**
     * Among image loads the newest request runs first, so recent rows load before older ones.
     */
    HTTP_IMG_TASK(2, false),
    FIREBASE_TASK(1, true)
}
