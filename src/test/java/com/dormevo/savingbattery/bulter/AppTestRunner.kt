package com.dormevo.savingbattery.bulter

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.RandomAccessFile

/**
 * Does the host's part that a device does and a JVM does not: Android names an app's process
 * after its package, and CRMyApplication reads /proc/self/cmdline to find out whether it runs in
 * the main process. Before any Application is created, this rewrites the forked JVM's argv area
 * (fields 48 and 49 of /proc/self/stat) through /proc/self/mem with the package name.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    companion object {
        const val PACKAGE = "com.dormevo.savingbattery.bulter"

        init {
            val stat = File("/proc/self/stat").readText()
            // The process name in field 2 may contain spaces or ')', so parsing starts after the
            // last ')'. The +2 skips the ')' and the space after it.
            val fields = stat.substring(stat.lastIndexOf(')') + 2).trim().split(" ")
            // fields[0] is field 3 of /proc/self/stat
            val start = fields[48 - 3].toLong()
            val end = fields[49 - 3].toLong()
            // The whole area is written: the name first, then zeros. No old argument text remains
            // after the name.
            val area = ByteArray((end - start).toInt())
            PACKAGE.toByteArray().copyInto(area)
            RandomAccessFile("/proc/self/mem", "rw").use {
                it.seek(start)
                it.write(area)
            }
        }
    }

    override fun getHelperTestRunner(bootstrappedTestClass: Class<*>): HelperTestRunner =
        object : HelperTestRunner(bootstrappedTestClass) {
            // A device starts Koin once per process; here each test gets a new Application in
            // the same JVM, so Koin is stopped after every test.
            override fun methodInvoker(method: FrameworkMethod, test: Any) =
                super.methodInvoker(method, test).let { inner ->
                    object : org.junit.runners.model.Statement() {
                        override fun evaluate() {
                            try {
                                inner.evaluate()
                            } finally {
                                // Koin lives in the sandbox's class loader, so it is reached there.
                                val koin = test.javaClass.classLoader
                                    .loadClass("org.koin.core.context.GlobalContext")
                                // Runs in finally, so Koin is stopped even when the test fails.
                                koin.getMethod("stopKoin").invoke(koin.getField("INSTANCE").get(null))
                            }
                        }
                    }
                }
        }
}
