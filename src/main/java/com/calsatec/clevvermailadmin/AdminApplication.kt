package com.calsatec.clevvermailadmin

import android.app.Application
import com.calsatec.clevvermailadmin.utils.LanguageUtil

class AdminApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // LanguageUtil and SharedPrefUtils both read this context.
        LanguageUtil.context = this
    }
}
