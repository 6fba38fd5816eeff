package com.caldetec.gs25

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The program's start in its host: Robolectric creates MainApplication and launches MainActivity (README). */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("START: MainApplication.appContext = ${MainApplication.appContext}")
        println("START: ${activity.javaClass.name} resumed: ${!activity.isFinishing}")
    }
}
