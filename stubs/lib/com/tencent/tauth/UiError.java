/*
 * Stand-in for the QQ SDK's UiError (com.tencent.tauth), which no registry here serves: a failed QQ
 * request, as IUiListener.onError gets it.
 */
package com.tencent.tauth;

/**
 * Empty, unlike the QQ SDK's UiError, which carries an error code, message and detail.
 */
public class UiError {
}
