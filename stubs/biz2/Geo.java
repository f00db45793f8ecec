// Replacement for the geo service's protobuf message (biz2.Geo, generated code absent from the first
// commit): Response holds the country, field 1 (string cty), read with protobuf-javalite.
package biz2;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class Geo {

    public static final class Response {
        private String cty = "";

        public static Response parseFrom(byte[] data) throws InvalidProtocolBufferException {
            Response response = new Response();
            CodedInputStream in = CodedInputStream.newInstance(data);
            try {
                for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                    if (tag == 10) {
                        response.cty = in.readStringRequireUtf8();
                    } else if (!in.skipField(tag)) {
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e);
            }
            return response;
        }

        public String getCty() {
            return cty;
        }
    }
}
