/*
 * Supplies a module-wide logger and a factory function that builds a testing-batch component from
 * its batch id, context, dependencies, base state and user, hiding the implementation class behind
 * the TestingBatchComponent type.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.logger.Logger

/**
 * Tagged with the component's simple class name and internal, so any code in this module can log
 * under that tag.
 */
internal val logger = Logger(TestingBatchComponent::class.simpleName!!)

fun TestingBatchComponent(
    batchId: String,
    context: ComponentContext,
    dependencies: TestingBatchComponent.Dependencies,
    stateBase: DiagnosticComponent.State,
    user: User,
): TestingBatchComponent {
    // Arguments are passed by position, so their order must match the implementation's
    // constructor.
    return TestingBatchComponentImpl(
        batchId,
        context,
        dependencies,
        stateBase,
        user
    )
}
