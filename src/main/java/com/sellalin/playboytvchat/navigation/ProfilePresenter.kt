/*
 * Loads the current user and the photo URL from an AuthSession on the process scheduler, then
 * delivers the results to a NavigationBottomView on the main scheduler. Each subscription is
 * registered through addDisposable. An AuthenticationException from either load sends the view to
 * the main screen.
 */
package com.sellalin.playboytvchat.navigation

import com.sellalin.playboytvchat.base.holder.RxViewModel
import com.sellalin.playboytvchat.controller.AuthenticationException
import com.sellalin.playboytvchat.injection.DisposableManager
import com.sellalin.playboytvchat.injection.SchedulerProvider
import com.sellalin.playboytvchat.model.UserModel
import io.reactivex.Single

class ProfilePresenter(private val userProvider: AuthSession, disposableManager: DisposableManager,
                       rxSchedulerManager: SchedulerProvider) : RxViewModel(disposableManager, rxSchedulerManager) {

    /**
     * Recomputed from target on each access, so it is null whenever no view is attached, and every
     * view call then does nothing.
     */
    private val view get() = target as NavigationBottomView?

    fun loadProfile() {

        addDisposable(Single.fromCallable { userProvider.getUser() }
                .subscribeOn(processScheduler)
                .observeOn(mainScheduler)
                .subscribe(
                        { result -> showProfileName(result) },
                        { error -> showError(error) }
                ))
    }

    fun loadPhotoUrl() {

        addDisposable(Single.fromCallable { userProvider.getToken() }
                .subscribeOn(processScheduler)
                .observeOn(mainScheduler)
                .subscribe(
                        { result -> showPhotoUrl(result) },
                        { error -> showError(error) }
                ))
    }

    /**
     * A non-null URL goes to showMessage, and a null one falls through the elvis operator to
     * showLoading.
     */
    private fun showPhotoUrl(result: String?) {
        result?.let {
            view?.showMessage(result)
        } ?: view?.showLoading()
    }

    private fun showProfileName(result: UserModel) {
        view?.showError(result.profileName)
    }

    /**
     * Errors other than AuthenticationException are only printed and leave the view unchanged.
     */
    private fun showError(it: Throwable) {
        it.printStackTrace()
        if (it is AuthenticationException) {
            view?.showMainScreen()
        }
    }
}
