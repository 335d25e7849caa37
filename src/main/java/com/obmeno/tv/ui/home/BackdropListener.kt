/*
 * Handles the result of a coil backdrop request for the home hero: a failure is only logged by
 * exception class name, and a success shows the backdrop and overlay views.
 */
package com.obmeno.tv.ui.home

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

import android.util.Log
import android.view.View.VISIBLE

class BackdropListener(
            private val activity: HomeActivity,
            private val target: Pair<Int, String>,
        ) : ImageRequest.Listener {
            override fun onError(request: ImageRequest, result: ErrorResult) {
                Log.w("HomeBackdrop", "backdrop não carregou: ${result.throwable::class.java.simpleName}")
            }

            /**
             * Pair equality means both the Int and the String must match the captured key; a stale
             * success leaves the views unchanged.
             */
            override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                // O destaque já saiu de cima deste canal: o hero segue oculto.
                if (activity.currentPreviewKey != target) return
                activity.binding.previewBackdrop.visibility = VISIBLE
                activity.binding.previewOverlay.visibility = VISIBLE
            }

            override fun onCancel(request: ImageRequest) {
            }

            override fun onStart(request: ImageRequest) {
            }
        }
