package dalteza;

import com.google.gson.Gson;
import java.io.IOException;

/**
 * Converts a response body with the given adapter and rejects any content left after the first
 * JSON value.
 */
public final class JsonResponseBodyConverter<T> implements Converter<HttpResponseBody, T> {
  public final Gson gson;
  public final JsonTypeAdapter<T> adapter;

  public JsonResponseBodyConverter(Gson gson, JsonTypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T convert(HttpResponseBody value) throws IOException {
    JsonStreamReader jsonReader = gson.newJsonReader(value.charStream());
    try {
      T result = adapter.read(jsonReader);
      // Trailing data after a complete value is an error, not something to ignore.
      if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
        throw new JsonIoException("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      // The body is closed whether parsing succeeds or throws.
      value.close();
    }
  }
}
