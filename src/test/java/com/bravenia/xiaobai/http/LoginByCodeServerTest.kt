/*
 * Signs in by code with a phone number, then checks that the key saved in shared preferences is
 * non-empty and equals the key that `stub` last issued for that number.
 */
package com.bravenia.xiaobai.http

import com.bravenia.xiaobai.Drained
import com.bravenia.xiaobai.signIn
import com.bravenia.xiaobai.stub
import com.example.commonlibrary.utils.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginByCodeServerTest {
    @get:Rule val drained = Drained()

    @Test
    fun codeLoginStoresTheKeyTheServerIssued() {
        signIn("13800000003")
        val key = SPUtil.getString(RuntimeEnvironment.getApplication(), "key")
        // Checked first so that two empty keys cannot pass the equality check.
        assertTrue(key.isNotEmpty())
        assertEquals(stub.lastKey("13800000003"), key)
    }
}
