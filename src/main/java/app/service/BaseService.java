/*
 * Empty abstract Service subclass that other services can extend as a shared base.
 */
package app.service;

import android.app.Service;

public abstract class BaseService extends Service {
}
