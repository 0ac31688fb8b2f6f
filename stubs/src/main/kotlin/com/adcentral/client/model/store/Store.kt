// Stand-in for the outside library com.adcentral.client.model.store (the store type under its other package name).
package com.adcentral.client.model.store

typealias Store = com.adcentral.client.model.core.Store
