/*
 * Immutable proxy description for serialization: host, port and PAC value, with value equality
 * over all three.
 */
package app.logging;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

public final class ProxyConfig {
   @SerializedName("server")
   private final String server;
   @SerializedName("port")
   private final int port;
   @SerializedName("pac")
   private final String pac;

   public ProxyConfig(String server, int port, String pac) {
      Intrinsics.checkNotNullParameter(server, "server");
      // server and pac must be non-null. port is kept as given, with no range check.
      Intrinsics.checkNotNullParameter(pac, "pac");
      this.server = server;
      this.port = port;
      this.pac = pac;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ProxyConfig)) {
         return false;
      } else {
         ProxyConfig that = (ProxyConfig)other;
         if (!Intrinsics.areEqual(this.server, that.server)) {
            return false;
         } else if (this.port != that.port) {
            return false;
         } else {
            return Intrinsics.areEqual(this.pac, that.pac);
         }
      }
   }

   @Override
   public int hashCode() {
      // Combines server, port and pac with multiplier 31, in the same order that equals checks
      // them.
      int result = this.server.hashCode();
      result = result * 31 + Integer.hashCode(this.port);
      result = result * 31 + this.pac.hashCode();
      return result;
   }

   @Override
   public String toString() {
      // The printed type name is Proxy, not ProxyConfig.
      return "Proxy(server=" + this.server + ", port=" + this.port + ", pac=" + this.pac + ')';
   }

   // Bit 4 in mask replaces pac with its default
   public ProxyConfig(String server, int port, String pac, int mask, DefaultConstructorMarker marker) {
      // Bits 1 and 2 are ignored, so only pac can fall back. For example, mask 4 with a null pac
      // gives an empty pac, while server must still be non-null.
      this(server, port, (mask & 4) != 0 ? "" : pac);
   }
}
