/*
 * Lets Glide's annotation processor generate the app's GlideApp API.
 */
package nl.valvivel.hse.architecture

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()
