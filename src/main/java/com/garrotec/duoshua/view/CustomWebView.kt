package com.garrotec.duoshua.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

// The WebView the notice page shows its HTML in.
class CustomWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr)
