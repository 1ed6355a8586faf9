/*
 * An empty open class that presenters hold as their model.
 */
package com.ximalaya.kidknowledge.pages.discover.basekt

open class DiscoverModel
