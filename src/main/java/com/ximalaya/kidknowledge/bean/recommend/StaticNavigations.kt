package com.ximalaya.kidknowledge.bean.recommend

/**
 * Declares an empty class with no members or constructor parameters.
 */
class StaticNavigations
