package com.obmeno.tv.ui.home

import T1.f_2
import T1.h_2
import T1.r_2

import android.util.Log
import android.view.View.VISIBLE

/**
 * The key is captured so a late result can be checked against the channel focused now.
 */
class BackdropListener(
            private val activity: HomeActivity,
            private val target: Pair<Int, Long>,
        ) : h_2.b_2 {
            /**
             * This only logs; the hero views keep their current visibility.
             */
            override fun a(request: h_2, result: f_2) {
                Log.w("HomeBackdrop", "backdrop não carregou: ${result.c()::class.java.simpleName}")
            }

            /**
             * The backdrop and its overlay are shown only when the focused key still equals this
             * request's key.
             */
            override fun b(request: h_2, result: r_2) {
                // O destaque já saiu de cima deste canal: o hero segue oculto.
                if (activity.previewKey != target) return
                activity.binding.previewBackdrop.visibility = VISIBLE
                activity.binding.previewOverlay.visibility = VISIBLE
            }

            override fun c(request: h_2) {
            }

            override fun d(request: h_2) {
            }
        }
