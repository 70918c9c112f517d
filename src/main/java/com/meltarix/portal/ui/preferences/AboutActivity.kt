package com.meltarix.portal.ui.preferences

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.mail.BuildConfig
import de.web.mobile.android.mail.R

/**
 * The About screen: the app's version, and the note on the news content when opened from the news.
 */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setTitle(R.string.about)
        findViewById<TextView>(R.id.aboutVersionTextView).text = getString(R.string.about_version, BuildConfig.VERSION_NAME)
        findViewById<View>(R.id.aboutNewsTextView).visibility =
            if (intent.getBooleanExtra(EXTRA_FROM_NEWS, false)) View.VISIBLE else View.GONE
    }

    companion object {
        private const val EXTRA_FROM_NEWS = "AboutActivity.fromNews"

        /** @param fromNews opened from the news module: the screen also shows the news note */
        @JvmStatic
        fun getIntent(context: Context, fromNews: Boolean): Intent =
            Intent(context, AboutActivity::class.java).putExtra(EXTRA_FROM_NEWS, fromNews)
    }
}
