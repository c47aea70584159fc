/*
 * Lifecycle observer that fills the view model's content with a fixed list of identical entries
 * when its owner reaches ON_CREATE. The constructor parameter is neither stored nor read. The
 * owner must register this observer, or onCreate never runs.
 */
package com.sellalin.playboytvchat.browse.sospoilt.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.sellalin.playboytvchat.browse.sospoilt.SospoiltContentViewModel
import com.sellalin.playboytvchat.browse.sospoilt.cache.BrowseCacheHolder

class SospoiltContentPresenter(getProfilePosts: BrowseCacheHolder) : LifecycleObserver {

    /**
     * Despite its name, this holds a SospoiltContentViewModel, and onCreate replaces its content
     * as a whole.
     */
    val adapter = SospoiltContentViewModel()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Holds 21 entries, each with the title "La" and the subtitle "some subtitle".
        val dummyEntries: List<SospoiltContentViewModel.Content> = listOf(
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle"),
            SospoiltContentViewModel.Content("La", "some subtitle")
        )
        // The value is assigned each time ON_CREATE fires. A recreated owner therefore resets the
        // content to these same 21 entries rather than adding to what was there.
        adapter.content.value = dummyEntries
    }
}
