package com.meltarix.portal.debug

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.injection.ComponentProvider
import io.palaima.debugdrawer.base.DebugModule

/**
 * The debug drawer: stacks the views of the debug modules and hands the screen's lifecycle on to
 * them. Each time it is shown, the modules are told it has opened. HostActivity opens it from its
 * menu in debuggable builds.
 */
class DebugDrawerActivity : AppCompatActivity() {

    private lateinit var modules: List<DebugModule>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        modules = listOf(ComponentProvider.getApplicationComponent().appSettingsModule())
        val container = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        modules.forEach { container.addView(it.onCreateView(layoutInflater, container)) }
        setContentView(ScrollView(this).apply { addView(container) })
    }

    override fun onStart() {
        super.onStart()
        modules.forEach { it.onStart() }
    }

    override fun onResume() {
        super.onResume()
        modules.forEach {
            it.onResume()
            it.onOpened()
        }
    }

    override fun onPause() {
        modules.forEach {
            it.onClosed()
            it.onPause()
        }
        super.onPause()
    }

    override fun onStop() {
        modules.forEach { it.onStop() }
        super.onStop()
    }
}
