/*
 * Function object that ignores its argument and always returns null.
 */
package com.evvonia.desktop.ui

object NullContentType : (Any?) -> Nothing? {
                            override fun invoke(ignored: Any?) = null
                        }
