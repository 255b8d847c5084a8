// Stand-in for Anko's org.jetbrains.anko.sdk25.coroutines.onClick: the handler runs as a coroutine on the main thread when the view is clicked.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun View.onClick(handler: suspend CoroutineScope.(View?) -> Unit) = setOnClickListener { v ->
    CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) { handler(v) }
}
