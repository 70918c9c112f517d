/*
 * Draws a smart-inbox header made of a label and an action button, with the button's look driven
 * by a HeaderState. The constructor inflates the layout and reads the label text and colors from
 * XML attributes, keeping the active label background for enableLabel. setState records the
 * current state, then configures the action button and progress bar. Each state routine sets
 * visibility, clickability, text, color and listener together, so nothing carries over from the
 * previous state. The link-text state fetches an icon through PdfImageUtil and applies it later
 * only if that same state object is still current.
 */
package com.meltarix.portal.smartinbox.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.meltarix.portal.android.mail.mailutils.lazyBindView
import com.meltarix.portal.android.mail.mailutils.lazyResolveColorAttribute
import com.meltarix.portal.android.mail.mailutils.resolveColorAttribute
import com.meltarix.portal.smartinbox.ui.HeaderState.Empty
import com.meltarix.portal.smartinbox.ui.HeaderState.Link
import com.meltarix.portal.smartinbox.ui.HeaderState.LinkText
import com.meltarix.portal.smartinbox.ui.HeaderState.Loading
import com.meltarix.portal.smartinbox.ui.HeaderState.MultiShipment
import com.meltarix.portal.ui.utils.PdfImageUtil
import de.web.mobile.android.mail.R
import com.meltarix.portal.mail.R as MailR
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtMost

class SmartInboxHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val labelTextView: MaterialTextView by lazyBindView(R.id.labelTextView)
    private val labelTextViewClickArea: FrameLayout by lazyBindView(R.id.labelTextViewClickArea)
    private val actionButton: MaterialButton by lazyBindView(R.id.smartInboxActionButton)
    private val circularProgressBar: ProgressBar by lazyBindView(R.id.circularProgressBar)

    private val activeColor: Int by context.lazyResolveColorAttribute(R.attr.colorPrimaryVariant)
    private val inactiveColor: Int by context.lazyResolveColorAttribute(R.attr.colorOnAccentedBackground)
    private val inactiveLabelBackgroundColor: Int by context.lazyResolveColorAttribute(R.attr.colorControlDisabled)

    /**
     * Only set from the label_backgroundTint attribute; without it the value stays 0, which is
     * fully transparent, so enableLabel would paint an invisible background.
     */
    private var activeLabelBackgroundColor: Int = 0

    /**
     * Written before any state routine runs, so the async icon callback can compare against it by
     * identity.
     */
    private var headerState :HeaderState = HeaderState.Empty
    private val pdfImageUtil = PdfImageUtil(context)

    init {
        // Attaching to this view must happen first, because the attribute handling below already
        // writes to labelTextView from the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_smart_inbox_header, this, true)

        setBackgroundColor(context.resolveColorAttribute(R.attr.colorAccentedBackground))

        context.obtainStyledAttributes(
            attrs,
            MailR.styleable.SmartInboxHeaderView,
            0,
            0
        ).apply {
            getString(MailR.styleable.SmartInboxHeaderView_label_text)?.let {
                setLabelText(it)
            }

            // Only the color list's default color is kept; any pressed or disabled variants in the
            // attribute are dropped.
            getColorStateList(MailR.styleable.SmartInboxHeaderView_label_backgroundTint)?.let {
                activeLabelBackgroundColor = it.defaultColor
            }

            getColorStateList(MailR.styleable.SmartInboxHeaderView_label_textColor)?.let {
                labelTextView.setTextColor(it.defaultColor)
            }
        }.recycle()
    }

    fun setLabelText(labelText: String) {
        labelTextView.text = labelText
    }

    /**
     * Enabled labels get a ripple whose content and mask are the same rounded drawable, so the
     * ripple stays inside the rounded corners. Disabled labels get a plain rounded ShapeDrawable
     * with no press feedback.
     */
    private fun setLabelBackground(normalColor: Int, isEnabled: Boolean = true) {
        if (isEnabled) {
            val pressedColor = createPressedColorFor(normalColor)

            val labelBackgroundDrawable = GradientDrawable().apply {
                cornerRadii = FloatArray(10) { LABEL_CORNER_RADIUS }
                setColor(normalColor)
            }

            val labelBackgroundRippleDrawable = RippleDrawable(
                ColorStateList.valueOf(pressedColor),
                labelBackgroundDrawable,
                labelBackgroundDrawable
            )

            labelTextView.background = labelBackgroundRippleDrawable
        } else {
            // RoundRectShape takes eight outer radii, two per corner, all set to the same value
            // here.
            labelTextView.background = ShapeDrawable(
                RoundRectShape(FloatArray(8) { LABEL_CORNER_RADIUS }, null, null)
            ).apply { paint.color = normalColor }
        }

    }

    fun enableLabel() {
        setLabelBackground(activeLabelBackgroundColor)
    }

    /**
     * Besides greying the label, this clears both the text view's and the click area's listeners
     * and hides the whole header, not just the label.
     */
    fun disableLabel() {
        setLabelBackground(inactiveLabelBackgroundColor, false)
        labelTextView.setOnClickListener(null)
        labelTextViewClickArea.setOnClickListener(null)
        visibility = GONE
    }

    /**
     * This creates a new color for the click areas, which is based on the
     * original color, but the RGB channels are calculated
     * with a higher factor.
     *
     * Formula: originalChannelValue (0..255) * 1.2f
     */
    private fun createPressedColorFor(@ColorInt color: Int): Int {
        // Alpha is kept as is. Example: red 128 becomes 153.6, rounded to 154, while 220 becomes
        // 264 and is clamped to 255. A pure black channel stays 0, so black gets no lighter press
        // color.
        return Color.argb(
            Color.alpha(color),
            (Color.red(color) * 1.2f).roundToInt().coerceAtMost(0xff),
            (Color.green(color) * 1.2f).roundToInt().coerceAtMost(0xff),
            (Color.blue(color) * 1.2f).roundToInt().coerceAtMost(0xff)
        )
    }

    /**
     * The listener goes on the surrounding click area rather than on labelTextView, so the
     * tappable region is the frame's bounds.
     */
    fun setOnLabelClickListener(onViewClickListener: OnClickListener) {
        labelTextViewClickArea.apply {
            isClickable = true
            isFocusable = true
            setOnClickListener(onViewClickListener)
        }
    }

    fun setState(state: HeaderState) {
        headerState = state
        // Only the link text state shows an icon; a new state starts without the old one.
        actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        // Empty and Loading are matched as single objects; the other three carry data and are
        // matched by type.
        when (state) {
            Empty -> setHeaderEmptyState()
            Loading -> setLoadingState()
            is Link -> setLinkState(state)
            is LinkText -> setLinkTextState(state)
            is MultiShipment -> setMultiShipmentState(state)
        }
    }

    private fun setHeaderEmptyState() {
        actionButton.apply {
            visibility = GONE
            isClickable = false
            isFocusable = false
            text = ""
            setTextColor(inactiveColor)
            setOnClickListener(null)
        }

        circularProgressBar.visibility = GONE
    }

    /**
     * Same as the empty state except that the spinner is shown in place of the hidden button.
     */
    private fun setLoadingState() {
        actionButton.apply {
            visibility = GONE
            isClickable = false
            isFocusable = false
            text = ""
            setTextColor(inactiveColor)
            setOnClickListener(null)
        }
        circularProgressBar.visibility = VISIBLE
    }

    private fun setLinkState(headerState: Link) {
        actionButton.apply {
            visibility = VISIBLE
            isClickable = true
            isFocusable = true
            // The text comes from a string resource id here, whereas the link-text state takes a
            // ready string.
            setText(headerState.linkTextRes)
            setTextColor(activeColor)
            setOnClickListener(headerState.onViewClickListener)
        }

        circularProgressBar.visibility = GONE
    }

    private fun setLinkTextState(headerState: LinkText) {
        actionButton.apply {
            visibility = VISIBLE
            isClickable = true
            isFocusable = true
            text = headerState.linkText
            setTextColor(activeColor)
            setOnClickListener(headerState.onViewClickListener)

            // Int.MIN_VALUE leaves the downloaded icon untinted
            val color = if (headerState.suppressTinting) Int.MIN_VALUE else actionButton.textColors.defaultColor

            // post applies the icon on the view's UI thread, whichever thread runs the callback,
            // unless the header has changed state since. The icon is shown at its intrinsic size at
            // the end of the button.
            pdfImageUtil.downloadPdfImage(headerState.iconUrl, color) { icon ->
                post {
                    // The check is by reference, so a later setState with an equal but different
                    // LinkText still drops this icon, while re-setting the same instance keeps it.
                    if (this@SmartInboxHeaderView.headerState === headerState) {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
                    }
                }
            }
        }

        circularProgressBar.visibility = GONE
    }

    /**
     * The button is shown as plain information: visible but not clickable, in the inactive color
     * and with no listener.
     */
    private fun setMultiShipmentState(headerState: MultiShipment) {
        actionButton.apply {
            visibility = VISIBLE
            isClickable = false
            isFocusable = false
            // The count is passed as a format argument, e.g. numberOfShipments 3 fills the
            // placeholder in linkTextRes with 3.
            text = context.getString(headerState.linkTextRes, headerState.numberOfShipments)
            setTextColor(inactiveColor)
            setOnClickListener(null)
        }

        circularProgressBar.visibility = GONE
    }

    companion object {
        /**
         * Drawable corner radii are in pixels, so the rounding is the same pixel size on every
         * screen density.
         */
        private const val LABEL_CORNER_RADIUS = 24f
    }
}
