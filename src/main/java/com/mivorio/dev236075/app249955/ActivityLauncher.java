/*
 * Starts screens for a caller activity. Every launch goes through AdLaunchHelper, with prepare
 * called just before launch, and the Intent is wrapped in an IntentLauncher. launchActivityByName
 * uses reflection on a class name taken relative to the app package: an Activity subclass is
 * launched by Intent, and any other class is created and its runIntent methods are called.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{
  public static void launchIntent(Activity paramActivity, Intent paramIntent)
  {
    AdLaunchHelper.prepare();
    AdLaunchHelper.launch(paramActivity, new IntentLauncher(paramActivity, paramIntent));
  }

  public static void launchActivityByName(Activity paramActivity, String paramString1, String paramString2)
  {
    int k = 0;
    // The package name, a dot and paramString1 are joined, so package com.example with "Settings"
    // gives com.example.Settings.
    String str = paramActivity.getPackageName() + "." + paramString1;
    try
    {
      Class<Activity> localClass1 = Activity.class;
      Class localClass2 = Class.forName(str);
      // Any class that is not an Activity must have an accessible no-argument constructor.
      // Otherwise newInstance throws, the exception is caught below, and nothing runs.
      if (localClass1.isAssignableFrom(localClass2))
      {
        Intent localIntent = new Intent(paramActivity, localClass2);
        localIntent.addFlags(67108864);
        AdLaunchHelper.prepare();
        AdLaunchHelper.launch(paramActivity, new IntentLauncher(paramActivity, localIntent));
      }
      else
      {
        // non-activity classes are run through their "runIntent" method
        Object localObject = localClass2.newInstance();
        Method[] arrayOfMethod = localClass2.getDeclaredMethods();
        int j = arrayOfMethod.length;
        // Each declared method named runIntent is invoked with the activity as its argument. An
        // InvocationTargetException from one call is caught, so the loop goes on to the next
        // method.
        for (; k < j; k++)
        {
          Method localMethod = arrayOfMethod[k];
          if (localMethod.getName().equals("runIntent"))
          {
            try
            {
              localMethod.invoke(localObject, paramActivity);
            }
            catch (InvocationTargetException localInvocationTargetException)
            {
            }
          }
        }
      }
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      // A name that does not resolve to a class ends the call without launching anything.
      String str1 = "Unknown class '" + str + "' for '" + paramString2 + "' activity.";
    }
    catch (InstantiationException localInstantiationException)
    {
    }
    catch (IllegalAccessException localIllegalAccessException)
    {
    }
  }
}
