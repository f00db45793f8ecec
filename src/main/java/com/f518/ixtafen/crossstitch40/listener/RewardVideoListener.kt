/*
 * Callbacks for a reward video bar: readiness checks, content updates and the reward, with expand
 * and collapse optional.
 */
package com.f518.ixtafen.crossstitch40.listener

import android.view.View

interface RewardVideoListener {
    fun hasVideoBar(): Boolean
    fun onVideoBarExpand() {
    }

    fun onVideoBarCollapse() {
    }

    fun onUpdateVideoBarContent(contentView: View)
    fun readyShowVideo(): Boolean
    fun onReward()
}
