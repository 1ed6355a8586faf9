package com.ximalaya.kidknowledge.placeholder

/**
 * Empty placeholder class.
 */
class Placeholder {
}
