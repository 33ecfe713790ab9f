/*
 * Builds a generated UserLogin from a user name and password, for passing as the login of each
 * configuration request.
 */
package xcnf.authentication;

import xcnf.authentication.generated.Codec;
import xcnf.authentication.generated.UserLogin;

public final class Credentials
{
   private final UserLogin userLogin;

   public Credentials(String userName, String password) {
      userLogin = new UserLogin();
      userLogin.setUserName(userName);
      userLogin.setPassword(password);
      // Marks the password with Codec.NONE.
      userLogin.setCodec(Codec.NONE);
   }

   public UserLogin getUserLogin() {
      return userLogin;
   }
}
