/*
 * Converts between Java objects and JSON text through a table of JsonAdapter instances keyed by
 * Token. The constructor builds a fixed table from built-in adapters. It then layers the policy's
 * adapters, Type-keyed serializers and Type-keyed deserializers over that table, and keeps
 * String-keyed serializers and deserializers apart by name. getAdapter answers later lookups from
 * a shared cache, then the fixed table, then buildAdapter, which picks array, collection, map,
 * enum or reflective field-graph handling. toJson and fromJson drive the field-graph adapter for
 * the top-level object, which reaches nested values through the graph's adapters, serializers and
 * deserializers.
 */
package tr.com.torvato.json;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import tr.com.torvato.core.Objects;
import tr.com.torvato.core.Strings;
import tr.com.torvato.json.codec.JsonArrayAdapter;
import tr.com.torvato.json.codec.JsonCollectionAdapter;
import tr.com.torvato.json.codec.JsonDeserializerContext;
import tr.com.torvato.json.codec.JsonMapAdapter;
import tr.com.torvato.json.codec.JsonNumberAdapter;
import tr.com.torvato.json.codec.JsonSerializerContext;
import tr.com.torvato.json.stream.JsonBuffer;
import tr.com.torvato.json.stream.JsonStream;
import tr.com.torvato.json.type.ConstructorToken;
import tr.com.torvato.json.type.FieldToken;
import tr.com.torvato.json.type.Token;

/**
 * JSON tool which converts between Java objects and JSON.
 *
 * JsonPolicy backs this class; custom adapters, serializers and deserializers
 * given by the policy are injected into or override the default ones.
 *
 * Use JsonBuilder to have own tuned Json parser, or {@code new Json()} for the
 * default one.
 */
public final class Json {

        /**
         * The thread-local holds in-progress placeholders per thread. cache is shared across
         * threads and only getAdapter writes to it; nothing here removes its entries. registered is
         * the fixed table built in the constructor.
         */
        private final ThreadLocal<Map<Token<?>, JsonRuntimeAdapter<?>>> placeholders;
        private final Map<Token<?>, JsonAdapter<?>> cache, registered;
        /**
         * Hooks keyed by a String rather than a Type, each wrapped in a JsonRuntimeSerializer or
         * JsonRuntimeDeserializer; getSerializer and getDeserializer hand them out and give null
         * for a name with no entry.
         */
        private final Map<String, JsonRuntimeSerializer<?>> serializers;
        private final Map<String, JsonRuntimeDeserializer<?>> deserializers;
        /**
         * Kept by reference, not copied: the date, calendar and field-graph adapters ask it for
         * the date format and naming policy on every call, not once at construction.
         */
        private final JsonPolicy policy;

        /**
         * Initialize Json with custom builder class which gives programmer to tune Json parser.
         *
         * @param builder the parser configuration object
         */
        public Json(JsonBuilder builder) {
                // Only the builder's policy is used; the builder itself is not kept.
                this(builder.getPolicy());
        }

        /**
         * Initialize default Json.
         */
        public Json() {
                // A fresh default policy, so every setting read later comes from JsonPolicy's own
                // defaults.
                this(new JsonPolicy());
        }

        /**
         * Builds the table in a fixed order because a later put replaces an earlier one for an
         * equal Token: built-in adapters first, then policy adapters, then Type-keyed serializers,
         * then Type-keyed deserializers. Because deserializers come last, a type given both a
         * serializer and a deserializer ends up writing with the serializer and reading with the
         * deserializer, whether or not a built-in adapter existed for it.
         */
        public Json(JsonPolicy policy) {
                //embed default adapters.
                Map<Token<?>, JsonAdapter<?>> stack = new HashMap<Token<?>, JsonAdapter<?>>();
                // The built-in groups use distinct tokens, so their order among themselves does
                // not matter; only their coming before the policy steps does.
                includeCharAdapters(stack);
                includeNumberAdapters(stack);
                includeBoolAdapters(stack);
                includeJsonAdapters(stack);
                includeTimeAdapters(stack);

                //add UUID adapter
                stack.put(new Token<UUID>(UUID.class), getUUIDAdapter());
                // NULL_TOKEN is declared further down the class, but as an instance field
                // initializer it is already assigned when this constructor body runs. getAdapter
                // also substitutes it for a null token, so null values are written through this
                // adapter.
                stack.put(NULL_TOKEN, getNullAdapter());

                //embed custom adapters user requests to add in or change
                //default adapters.
                this.policy = policy;
                // A policy adapter whose token equals a built-in one replaces it; any other is
                // added alongside.
                embedAdapters(policy.getAdapters(), stack);

                //embed custom serializers user requests to add in.
                //serializers keyed by a Type are merged into the adapters,
                //serializers keyed by a String are kept by name.
                Map<String, JsonRuntimeSerializer<?>> serializerStack = new HashMap<String, JsonRuntimeSerializer<?>>();
                // serializerStack only collects String-keyed entries; Type-keyed ones change stack
                // in place.
                embedSerializers(policy.getSerializers(), stack, serializerStack);

                //embed custom deserializers user requests to add in.
                //deserializers are same with serializers. User can
                //implement JsonDeserializer as fullfill his own needs.
                Map<String, JsonRuntimeDeserializer<?>> deserializerStack = new HashMap<String, JsonRuntimeDeserializer<?>>();
                embedDeserializers(policy.getDeserializers(), stack, deserializerStack);

                //we dont want anyone to change the content of maps.
                //we can only fill them with hands of Json. not user.
                this.serializers = Collections.unmodifiableMap(serializerStack);
                this.deserializers = Collections.unmodifiableMap(deserializerStack);
                this.registered = Collections.unmodifiableMap(stack);
                // A ConcurrentHashMap lets getAdapter calls on different threads read and fill
                // this shared cache at the same time, while the three tables above stay frozen.
                this.cache = new ConcurrentHashMap<Token<?>, JsonAdapter<?>>();
                // Starts with no per-thread map; getAdapter creates one for each outermost lookup
                // and removes it when that lookup ends.
                this.placeholders = new ThreadLocal<Map<Token<?>, JsonRuntimeAdapter<?>>>();

        }

        /**
         * Registers the tree types JsonLiteral, JsonArray, JsonObject and JsonNull; the array and
         * object adapters write each member through getAdapter on that member's runtime class.
         */
        private void includeJsonAdapters(Map<Token<?>, JsonAdapter<?>> stack) {
                stack.put(new Token<JsonLiteral>(JsonLiteral.class), getJsonLiteralAdapter());
                stack.put(new Token<JsonArray>(JsonArray.class), getJsonArrayAdapter());
                stack.put(new Token<JsonObject>(JsonObject.class), getJsonObjectAdapter());
                stack.put(new Token<JsonNull>(JsonNull.class), getJsonNullAdapter());
        }

        /**
         * Primitive and boxed forms get separate tokens so a field of either kind finds an entry.
         * Each get call makes a new instance, so int and Integer map to two adapters with the same
         * behaviour rather than one shared object.
         */
        private void includeNumberAdapters(Map<Token<?>, JsonAdapter<?>> stack) {
                stack.put(new Token<BigDecimal>(BigDecimal.class), getBigDecimalAdapter());

                // Values declared only as Number go to JsonNumberAdapter, not to one of the
                // concrete adapters below.
                stack.put(new Token<Number>(Number.class), new JsonNumberAdapter());
                stack.put(new Token<Double>(double.class), getDoubleAdapter());
                stack.put(new Token<Double>(Double.class), getDoubleAdapter());

                stack.put(new Token<Integer>(int.class), getIntAdapter());
                stack.put(new Token<Integer>(Integer.class), getIntAdapter());

                stack.put(new Token<Short>(short.class), getShortAdapter());
                stack.put(new Token<Short>(Short.class), getShortAdapter());

                stack.put(new Token<Byte>(Byte.class), getByteAdapter());
                stack.put(new Token<Byte>(byte.class), getByteAdapter());

                stack.put(new Token<Float>(Float.class), getFloatAdapter());
                stack.put(new Token<Float>(float.class), getFloatAdapter());

                stack.put(new Token<Long>(long.class), getLongAdapter());
                stack.put(new Token<Long>(Long.class), getLongAdapter());
        }

        /**
         * String and CharSequence both read back as a String; StringBuilder and StringBuffer are
         * written through toString and rebuilt from the text that is read.
         */
        private void includeCharAdapters(Map<Token<?>, JsonAdapter<?>> stack) {
                stack.put(new Token<Character>(char.class), getCharAdapter());
                stack.put(new Token<Character>(Character.class), getCharAdapter());
                stack.put(new Token<String>(String.class), getStringAdapter());
                stack.put(new Token<CharSequence>(CharSequence.class), getCharSequenceAdapter());
                stack.put(new Token<StringBuilder>(StringBuilder.class), getStringBuilderAdapter());
                stack.put(new Token<StringBuffer>(StringBuffer.class), getStringBufferAdapter());
        }

        /**
         * Both time types share the same default pattern and the same policy override, so a Date
         * and a Calendar holding the same instant write the same text.
         */
        private void includeTimeAdapters(Map<Token<?>, JsonAdapter<?>> stack) {
                stack.put(new Token<Date>(Date.class), getDateAdapter());
                stack.put(new Token<Calendar>(Calendar.class), getCalendarAdapter());
        }

        /**
         * boolean and Boolean each get their own adapter instance with the same behaviour.
         */
        private void includeBoolAdapters(Map<Token<?>, JsonAdapter<?>> stack) {
                stack.put(new Token<Boolean>(boolean.class), getBooleanAdapter());
                stack.put(new Token<Boolean>(Boolean.class), getBooleanAdapter());
        }

        /**
         * Copies the policy's Type-keyed adapters into stack as Tokens; running after the include
         * methods is what lets them override built-in entries.
         */
        private void embedAdapters(Map<Type, JsonAdapter<?>> map, Map<Token<?>, JsonAdapter<?>> stack) {
                for (Map.Entry<Type, JsonAdapter<?>> entry : map.entrySet()) {
                        Type key = entry.getKey();
                        JsonAdapter<?> value = entry.getValue();

                        //put the adapter into inline map.
                        //after all put process, implement this map as unmodifiableMap
                        //JSON has no need to be able to change this table
                        //after creating instance.
                        stack.put(new Token<Type>(key), value);
                }
        }

        /**
         * Splits policy serializers by key class: a Type key rewires that type's adapter in stack,
         * and a String key is wrapped and stored by name in serializerStack. Keys of any other
         * class fall into neither branch and are dropped.
         */
        private void embedSerializers(final Map<Object, JsonSerializer<?>> map, final Map<Token<?>, JsonAdapter<?>> stack, Map<String, JsonRuntimeSerializer<?>> serializerStack) {
                for (Map.Entry<Object, JsonSerializer<?>> entry : map.entrySet()) {
                        Object key = entry.getKey();
                        final JsonSerializer<?> value = entry.getValue();
                        if (key instanceof Type) {
                                Type type = (Type) key;
                                Token<?> token = new Token<Type>(type);
                                // gets a registered adapter via given
                                // type argument
                                final JsonAdapter registeredAdapter = stack.get(token);

                                // if there is an adapter belongs to the
                                // given type. Merge registered one with the
                                // serializer were set as value.
                                if (registeredAdapter != null) {
                                        // Keeps the existing read and swaps in the serializer for
                                        // write. The serializer gets the object through a context
                                        // that also carries this Json, from which it can fetch
                                        // adapters for nested values.
                                        JsonAdapter replacementAdapter = new JsonAdapter() {

                                                public void write(JsonBuffer buffer, Object object) {
                                                        value.write(buffer, new JsonRuntimeSerializerContext(Json.this, object));
                                                }

                                                public Object read(JsonStream in) {
                                                        return registeredAdapter.read(in);
                                                }
                                        };
                                        stack.put(token, replacementAdapter);

                                } else {
                                        // With no built-in or policy adapter to fall back on,
                                        // reading goes to whatever buildAdapter makes for this
                                        // token.
                                        stack.put(token, mergeWithDeserializer(token, value));
                                }
                        } else if (key instanceof String) {
                                String fieldName = (String) key;
                                serializerStack.put(fieldName, new JsonRuntimeSerializer(value));
                        }
                }
        }

        /**
         * Write uses the serializer. Read uses the adapter getAdapter would build for the token
         * if nothing were registered. A later deserializer for the same Type replaces this read.
         */
        private <T> JsonAdapter<T> mergeWithDeserializer(final Token<?> token, final JsonSerializer<T> serializer) {
                return new JsonAdapter<T>() {
                        public void write(JsonBuffer buffer, T object) {
                                serializer.write(buffer, new JsonRuntimeSerializerContext(Json.this, object));
                        }

                        public T read(JsonStream stream) {
                                // buildAdapter runs on every read and its result is not cached. It
                                // also bypasses getAdapter, so the registered table is not
                                // consulted for this token here.
                                JsonAdapter<T> adapter = buildAdapter((Token<T>) token);
                                return adapter.read(stream);
                        }
                };
        }

        /**
         * Mirror of embedSerializers for reading: a Type key rewires read in stack, a String key
         * is wrapped and stored by name, and other key classes are ignored. Because it runs after
         * embedSerializers, registeredAdapter may already be a serializer-merged adapter, and its
         * write is kept.
         */
        private void embedDeserializers(Map<Object, JsonDeserializer<?>> map, final Map<Token<?>, JsonAdapter<?>> stack , Map<String, JsonRuntimeDeserializer<?>> deserializerStack) {
                for (Map.Entry<Object, JsonDeserializer<?>> entry : map.entrySet()) {
                        Object key = entry.getKey();
                        final JsonDeserializer<?> value = entry.getValue();

                        if (key instanceof Type) {
                                Type type = (Type) key;
                                Token<?> token = new Token<Type>(type);
                                final JsonAdapter registeredAdapter = stack.get(token);

                                //if user set JsonDeserializer for an existing type. Fuse
                                //it with default one.
                                if(registeredAdapter!=null){
                                      // Write is left to whatever adapter was in place before;
                                      // read goes to the deserializer, with a new context on each
                                      // call.
                                      JsonAdapter replacementAdapter = new JsonAdapter() {

                                            public void write(JsonBuffer buffer, Object object) {
                                                    registeredAdapter.write(buffer, object);
                                            }

                                            public Object read(JsonStream stream) {
                                                    return value.read(stream, new JsonRuntimeDeserializerContext(Json.this));
                                            }
                                      };
                                      stack.put(token, replacementAdapter);
                                }else{
                                        // No earlier adapter exists for this token, so its write
                                        // has to be built from the token's shape on demand.
                                        stack.put(token, mergeWithSerializer(token, value));
                                }
                        } else if (key instanceof String) {
                                String fieldName = (String) key;
                                deserializerStack.put(fieldName, new JsonRuntimeDeserializer(value));
                        }
                }
        }

        /**
         * Read uses the deserializer with a fresh context on each call. Write uses the adapter
         * getAdapter would build for the token if nothing were registered.
         */
        private <T> JsonAdapter<T> mergeWithSerializer(final Token<?> token, final JsonDeserializer<T> deserializer) {
                return new JsonAdapter<T>() {
                        public void write(JsonBuffer buffer, T object) {
                                // Rebuilt on each write with no caching, and without passing
                                // through getAdapter or the registered table.
                                JsonAdapter<T> adapter = buildAdapter((Token<T>) token);
                                adapter.write(buffer, object);
                        }

                        public T read(JsonStream stream) {
                                return deserializer.read(stream, new JsonRuntimeDeserializerContext<T>(Json.this));
                        }
                };
        }

        /**
         * Registered under NULL_TOKEN. Write ignores its argument and emits the JsonNull text.
         * Read returns null without calling the stream at all.
         */
        private JsonAdapter getNullAdapter() {

                return new JsonAdapter<Object>() {
                        public void write(JsonBuffer buffer, Object object) {

                                buffer.value(new JsonNull().toString());
                        }

                        public Object read(JsonStream stream) {
                                return null;
                        }
                };
        }

        /**
         * The default pattern applies only while the policy has no date format. The policy is
         * asked again on every call, so write and read always agree on the pattern in use.
         */
        private JsonAdapter<Date> getDateAdapter() {

                return new JsonAdapter<Date>() {
                        // Pattern letters follow SimpleDateFormat, and text only parses back if
                        // read uses the same pattern that write used.
                        final String pattern = "dd-MM-yyy HH:mm:ss";

                        public void write(JsonBuffer buffer, Date object) {

                                SimpleDateFormat simpleDateFormat;
                                if (policy.getDateFormat() == null) {
                                        // A new SimpleDateFormat per call means no formatter,
                                        // which keeps mutable state while formatting and parsing,
                                        // is shared between calls or threads.
                                        simpleDateFormat = new SimpleDateFormat(pattern);
                                } else {
                                        simpleDateFormat = new SimpleDateFormat(policy.getDateFormat());
                                }
                                String date = simpleDateFormat.format(object);
                                buffer.value(date);
                        }

                        public Date read(JsonStream stream) {
                                SimpleDateFormat sdf;
                                if (policy.getDateFormat() == null) {
                                        sdf = new SimpleDateFormat(pattern);
                                } else {
                                        sdf = new SimpleDateFormat(policy.getDateFormat());
                                }
                                Date date = null;
                                try {
                                        // Text that does not match the pattern makes parse throw
                                        // ParseException, which is swallowed, so the method
                                        // returns null.
                                        date = sdf.parse(stream.nextString());
                                } catch (ParseException ex) {
                                }

                                return date;
                        }
                };
        }

        /**
         * Same pattern selection as the Date adapter; a Calendar is written through the instant
         * returned by getTime.
         */
        private JsonAdapter<Calendar> getCalendarAdapter() {

                return new JsonAdapter<Calendar>() {
                        final String pattern = "dd-MM-yyy HH:mm:ss";

                        public void write(JsonBuffer buffer, Calendar object) {
                                SimpleDateFormat dateFormat;
                                if (policy.getDateFormat() == null) {
                                        dateFormat = new SimpleDateFormat(pattern);
                                } else {
                                        dateFormat = new SimpleDateFormat(policy.getDateFormat());
                                }
                                // Only the instant is written. The Calendar's own time zone is not
                                // part of the text, and the formatter uses the default time zone.
                                String value = dateFormat.format(object.getTime());
                                buffer.value(value);
                        }

                        public Calendar read(JsonStream stream) {
                                SimpleDateFormat sdf;
                                if (policy.getDateFormat() == null) {
                                        sdf = new SimpleDateFormat(pattern);
                                } else {
                                        sdf = new SimpleDateFormat(policy.getDateFormat());
                                }
                                // Calendar.getInstance gives the default zone and locale; setTime
                                // below keeps that zone and only moves the instant.
                                Calendar calendar = Calendar.getInstance();
                                String value = stream.nextString();
                                Date date = null;
                                try {
                                        date = sdf.parse(value);
                                } catch (ParseException ex) {
                                        // Like a Date, a string that doesn't match the pattern
                                        // yields null.
                                        return null;
                                }
                                calendar.setTime(date);
                                return calendar;
                        }
                };
        }

        /**
         * The factory is called at once with this Json; the adapter does not use its token
         * argument. Each element's adapter is chosen from that element's runtime class, and a null
         * element is written as null.
         */
        private JsonAdapter<JsonArray> getJsonArrayAdapter() {
                return (new JsonAdapterFactory() {
                        public <T> JsonAdapter<T> call(final Json json, Token<T> token) {
                                return (JsonAdapter<T>) new JsonAdapter<JsonArray>() {

                                        public void write(JsonBuffer buffer, JsonArray object) {
                                                buffer.beginArray();
                                                Iterator<Object> it = object.iterator();

                                                while (it.hasNext()) {
                                                        Object next = it.next();
                                                        // The token comes from next.getClass(), so a
                                                        // subclass element uses its own adapter. For a null
                                                        // element, the null token routes to the adapter
                                                        // registered under NULL_TOKEN.
                                                        JsonAdapter adapter = json.getAdapter(next == null ? null : new Token(next.getClass()));
                                                        adapter.write(buffer, next);
                                                }
                                                buffer.endArray();
                                        }

                                        // Returns the array the stream wraps.
                                        public JsonArray read(JsonStream stream) {
                                                return stream.getJsonArray();
                                        }
                                };
                        }
                }).call(this, new Token(JsonArray.class));
        }

        /**
         * Keys are written in keySet iteration order. Values, like array elements, pick their
         * adapter from their runtime class, and a null value is written as null.
         */
        private JsonAdapter<JsonObject> getJsonObjectAdapter() {
                return (new JsonAdapterFactory() {
                        public <T> JsonAdapter<T> call(final Json json, Token<T> token) {
                                return (JsonAdapter<T>) new JsonAdapter<JsonObject>() {

                                        public void write(JsonBuffer buffer, JsonObject object) {
                                                Set<String> keySet = object.keySet();
                                                buffer.beginObject();
                                                for (String eachKey : keySet) {
                                                        Object value = object.get(eachKey);
                                                        JsonAdapter adapter = json.getAdapter(value == null ? null : new Token(value.getClass()));
                                                        // The key is written before the value's adapter
                                                        // runs, so that adapter only emits the value part.
                                                        buffer.key(eachKey);
                                                        adapter.write(buffer, value);
                                                }
                                                buffer.endObject();
                                        }

                                        public JsonObject read(JsonStream stream) {
                                                // Returns the object the stream wraps rather than
                                                // reading it member by member.
                                                return stream.getJsonObject();
                                        }
                                };
                        }
                }).call(this, new Token(JsonObject.class));
        }

        private JsonAdapter<JsonNull> getJsonNullAdapter() {

                return new JsonAdapter<JsonNull>() {
                        public void write(JsonBuffer buffer, JsonNull object) {
                                buffer.value(object.toString());
                        }

                        public JsonNull read(JsonStream stream) {
                                // stream.value() is cast, so a value that is not a JsonNull ends
                                // in ClassCastException.
                                return (JsonNull) stream.value();
                        }
                };
        }

        private JsonAdapter<JsonLiteral> getJsonLiteralAdapter() {

                return new JsonAdapter<JsonLiteral>() {
                        public void write(JsonBuffer buffer, JsonLiteral object) {
                                Object literal = object.getValue();
                                // A literal holding null is written the same way the null adapter
                                // writes: as JsonNull's text.
                                if (literal == null) {

                                        buffer.value(new JsonNull().toString());
                                } else {
                                        buffer.value(literal);
                                }
                        }

                        public JsonLiteral read(JsonStream stream) {
                                return stream.getJsonLiteral();
                        }
                };
        }

        /**
         * Writes and reads name(), so an enum that overrides toString reads back. An unknown name
         * reads as null. The token's raw type must be the enum class, since getEnumConstants is
         * taken from it.
         */
        private <T extends Enum<T>> JsonAdapterFactory getEnumAdapterFactory() {
                return new JsonAdapterFactory() {
                        public <E> JsonAdapter<E> call(final Json json, final Token<E> token) {
                                return (JsonAdapter<E>) new JsonAdapter<T>() {

                                        public void write(JsonBuffer buffer, T object) {
                                                String name = object.name();
                                                buffer.value(name);
                                        }

                                        public T read(JsonStream stream) {
                                                String enumId = stream.nextString();
                                                Class<?> declaringClass = token.getRawType();
                                                // Linear scan over the constants, matching the
                                                // exact, case-sensitive name.
                                                for (Object eachEnum : declaringClass.getEnumConstants()) {
                                                        Enum constant = (Enum) eachEnum;
                                                        if (constant.name().equals(enumId)) {
                                                                return (T) constant;
                                                        }

                                                }
                                                return null;
                                        }
                                };
                        }
                };
        }

        /**
         * Write hands the boxed value straight to the buffer, and read leaves number parsing to
         * JsonStream.nextInt; the other numeric adapters below follow the same shape with their
         * own next methods.
         */
        private JsonAdapter<Integer> getIntAdapter() {

                return new JsonAdapter<Integer>() {
                        public void write(JsonBuffer buffer, Integer object) {
                                buffer.value(object);
                        }

                        public Integer read(JsonStream stream) {
                                return stream.nextInt();
                        }
                };
        }

        /**
         * Any conversion of the JSON number to float is left to JsonStream.nextFloat.
         */
        private JsonAdapter<Float> getFloatAdapter() {

                return new JsonAdapter<Float>() {
                        public void write(JsonBuffer buffer, Float object) {
                                buffer.value(object);
                        }

                        public Float read(JsonStream stream) {
                                return stream.nextFloat();
                        }
                };
        }

        private JsonAdapter<Double> getDoubleAdapter() {

                return new JsonAdapter<Double>() {
                        public void write(JsonBuffer buffer, Double object) {
                                buffer.value(object);
                        }

                        public Double read(JsonStream stream) {
                                return stream.nextDouble();
                        }
                };
        }

        private JsonAdapter<Long> getLongAdapter() {

                return new JsonAdapter<Long>() {
                        public void write(JsonBuffer buffer, Long object) {
                                buffer.value(object);
                        }

                        public Long read(JsonStream stream) {
                                return stream.nextLong();
                        }
                };
        }

        /**
         * Any conversion of the JSON number to short is left to JsonStream.nextShort, not done
         * here.
         */
        private JsonAdapter<Short> getShortAdapter() {

                return new JsonAdapter<Short>() {
                        public void write(JsonBuffer buffer, Short object) {
                                buffer.value(object);
                        }

                        public Short read(JsonStream stream) {
                                return stream.nextShort();
                        }
                };
        }

        /**
         * Any conversion of the JSON number to byte is left to JsonStream.nextByte.
         */
        private JsonAdapter<Byte> getByteAdapter() {

                return new JsonAdapter<Byte>() {
                        public void write(JsonBuffer buffer, Byte object) {
                                buffer.value(object);
                        }

                        public Byte read(JsonStream stream) {
                                return stream.nextByte();
                        }
                };
        }

        private JsonAdapter<Character> getCharAdapter() {

                return new JsonAdapter<Character>() {
                        public void write(JsonBuffer buffer, Character object) {
                                buffer.value(object);
                        }

                        // Read takes the character from JsonStream.nextChar.
                        public Character read(JsonStream stream) {
                                return stream.nextChar();
                        }
                };
        }

        private JsonAdapter<String> getStringAdapter() {

                return new JsonAdapter<String>() {
                        public void write(JsonBuffer buffer, String object) {
                                buffer.value(object);
                        }

                        // Read takes the string form from the stream as is.
                        public String read(JsonStream stream) {
                                return stream.nextString();
                        }
                };
        }

        private JsonAdapter<CharSequence> getCharSequenceAdapter() {

                return new JsonAdapter<CharSequence>() {
                        public void write(JsonBuffer buffer, CharSequence object) {
                                buffer.value(object);
                        }

                        public CharSequence read(JsonStream stream) {
                                return stream.nextString();
                        }
                };
        }

        private JsonAdapter<StringBuilder> getStringBuilderAdapter() {

                return new JsonAdapter<StringBuilder>() {
                        public void write(JsonBuffer buffer, StringBuilder object) {
                                // Written as plain text. Read creates a new StringBuilder from the
                                // string, so the instance written is never the instance read back.
                                buffer.value(object.toString());
                        }

                        public StringBuilder read(JsonStream stream) {
                                return new StringBuilder(stream.nextString());
                        }
                };
        }

        private JsonAdapter<StringBuffer> getStringBufferAdapter() {

                return new JsonAdapter<StringBuffer>() {
                        public void write(JsonBuffer buffer, StringBuffer object) {
                                // Same as the StringBuilder adapter: plain text out, a new
                                // StringBuffer in.
                                buffer.value(object.toString());
                        }

                        public StringBuffer read(JsonStream stream) {
                                return new StringBuffer(stream.nextString());
                        }
                };
        }

        private JsonAdapter<Boolean> getBooleanAdapter() {

                return new JsonAdapter<Boolean>() {
                        public void write(JsonBuffer buffer, Boolean object) {
                                buffer.value(object);
                        }

                        public Boolean read(JsonStream stream) {
                                // Read relies on JsonStream.nextBool for the conversion to
                                // Boolean.
                                return stream.nextBool();
                        }
                };
        }

        private JsonAdapter<BigDecimal> getBigDecimalAdapter() {

                return new JsonAdapter<BigDecimal>() {

                        public void write(JsonBuffer buffer, BigDecimal object) {
                                buffer.value(object);
                        }

                        public BigDecimal read(JsonStream stream) {
                                // Parses the stream's string form with the BigDecimal constructor,
                                // so digits and scale pass through without a double conversion:
                                // "0.10" reads back with scale 2, not as 0.1. Text that is not a
                                // decimal number throws NumberFormatException.
                                return new BigDecimal(stream.nextString());
                        }
                };
        }

        private JsonAdapter<UUID> getUUIDAdapter() {

                return new JsonAdapter<UUID>() {

                        public void write(JsonBuffer buffer, UUID object) {
                                buffer.value(object.toString());
                        }

                        public UUID read(JsonStream stream) {
                                // UUID.fromString throws IllegalArgumentException for text not in
                                // the hyphenated hex form that toString writes.
                                return UUID.fromString(stream.nextString());
                        }
                };
        }

        /**
         * Adapters for ordinary objects, driven by a JsonGraph whose queue holds one element per
         * key: each element has a FieldToken and either a custom serializer or deserializer or an
         * adapter. Each call yields a fresh adapter bound to the given token, and nothing is
         * cached here.
         */
        private <T> JsonAdapterFactory getGraphAdapterFactory() {
                return new JsonAdapterFactory() {
                        // Applies the naming policy to written keys: with LOWERCASE, a field named
                        // userId is written as userid, and with UPPERCASE as USERID.
                        // Locale.ENGLISH keeps the mapping fixed whatever the default locale;
                        // Turkish casing, for example, would change the letter i.
                        final String getBufferKey(String key) {
                                if (policy.getNamingPolicy() == null) {
                                        return key;
                                }
                                switch (policy.getNamingPolicy()) {
                                        case DEFAULT:
                                                return key;
                                        case LOWERCASE:
                                                return key.toLowerCase(Locale.ENGLISH);
                                        case UPPERCASE:
                                                return key.toUpperCase(Locale.ENGLISH);
                                        default:
                                                return key;
                                }
                        }

                        public <T> JsonAdapter<T> call(final Json json, final Token<T> token) {
                                return new JsonAdapter<T>() {

                                        public void write(JsonBuffer buffer, T instance) {

                                                // The graph is rebuilt on every write from the
                                                // instance and the token, so changes to the
                                                // instance's fields between writes are picked up.
                                                JsonGraph<T> graph = new JsonGraph<T>();
                                                graph.buildWriterGraph(json, instance, token);

                                                Queue<JsonGraph.Element<?>> stack = graph.getQueue();

                                                buffer.beginObject();

                                                // Draining the queue with poll empties it, which is
                                                // one reason a new graph is built per call; keys are
                                                // written in queue order.
                                                while (!stack.isEmpty()) {
                                                        JsonGraph.Element<?> element = stack.poll();
                                                        String key = element.getKeyToken().getName();

                                                        // The value is read from the instance being written,
                                                        // through the element's FieldToken.
                                                        Object value = element.getKeyToken().getValue(instance);

                                                        buffer.key(getBufferKey(key));

                                                        JsonSerializer serializer = element.getSerializer();
                                                        // A per-element serializer wins over the element's
                                                        // adapter; continue skips the adapter so the value
                                                        // is written only once.
                                                        if (serializer != null) {
                                                                serializer.write(buffer, new JsonRuntimeSerializerContext(json, value));
                                                                continue;
                                                        }
                                                        JsonAdapter adapter = element.getAdapter();
                                                        adapter.write(buffer, value);

                                                }

                                                buffer.endObject();
                                        }

                                        public T read(JsonStream stream) {

                                                // The instance is made from the token's raw type, so
                                                // generic parameters play no part. A null result
                                                // from getDefaultConstructor stops the read with
                                                // code 107 before any field is touched.
                                                ConstructorToken<T> constructorToken = new ConstructorToken<T>(token.getRawType());
                                                T instance = constructorToken.getDefaultConstructor();
                                                if (instance == null) {
                                                        throw new JsonException("Object instance doesn't have "
                                                            + "default constructor. {Hint: ErrorCode: 107}");
                                                }

                                                JsonGraph<T> graph = new JsonGraph<T>();
                                                // Unlike write, the reader graph is built from the
                                                // stream, and each element carries its own
                                                // JsonStream, which is what its deserializer or
                                                // adapter reads from.
                                                graph.buildReaderGraph(json, stream, token);

                                                Queue<JsonGraph.Element<?>> stack = graph.getQueue();

                                                while (!stack.isEmpty()) {
                                                        JsonGraph.Element<?> element = stack.poll();
                                                        FieldToken keyToken = element.getKeyToken();
                                                        JsonStream elementStream = element.getStream();

                                                        Object value = null;
                                                        JsonDeserializer deserializer = element.getDeserializer();
                                                        // A per-element deserializer wins over the adapter,
                                                        // mirroring write.
                                                        if (deserializer != null) {
                                                                value = deserializer.read(elementStream,
                                                                    new JsonRuntimeDeserializerContext(json));
                                                        } else {
                                                                JsonAdapter adapter = element.getAdapter();
                                                                value = adapter.read(elementStream);
                                                        }
                                                        Field field = keyToken.getField();
                                                        // setAccessible allows private fields to be assigned
                                                        // as well.
                                                        field.setAccessible(true);
                                                        try {
                                                                // If set throws because the value does not fit the
                                                                // field's type or access is refused, the exception
                                                                // is swallowed and the field keeps the value the
                                                                // default constructor gave it.
                                                                field.set(instance, value);
                                                        } catch (IllegalArgumentException | IllegalAccessException ex) {
                                                        }
                                                }
                                                return instance;
                                        }
                                };
                        }
                };
        }
        //<editor-fold defaultstate="collapsed" desc="Null Token Fields">
        private final Token<Object> NULL_TOKEN = new Token<Object>() {
        };
        //</editor-fold>

        public <T> JsonDeserializer<T> getDeserializer(String key) {
                // Returns the JsonRuntimeDeserializer stored for this name, or null when none was
                // configured. The cast is unchecked, so a mismatched T shows up only when the
                // result is used.
                return (JsonDeserializer<T>) deserializers.get(key);
        }

        public <T> JsonSerializer<T> getSerializer(String key) {
                // Returns the stored JsonRuntimeSerializer for this name, or null; the cast is
                // unchecked as in getDeserializer.
                return (JsonSerializer<T>) serializers.get(key);
        }

        /**
         * Resolution order: shared cache, then this thread's in-progress placeholders, then the
         * registered table, then buildAdapter, with results from the last two stored in the cache.
         * A null token becomes NULL_TOKEN, which also keeps null out of the ConcurrentHashMap,
         * whose get rejects null keys.
         */
        public <T> JsonAdapter<T> getAdapter(Token<T> typeToken) {
                Token<?> token = Objects.nonNull(typeToken) ? typeToken : NULL_TOKEN;
                JsonAdapter<?> adapter;
                try {
                        adapter = getCache().get(token);
                } catch (Exception e) {
                        // Any exception from the cache lookup is rethrown as JsonException code
                        // 99, with the cause attached.
                        throw new JsonException("Type cannot handle. {Hint: ErrorCode:99}", e);
                }
                if (adapter != null) {
                        return (JsonAdapter<T>) adapter;
                }
                // The map is held per thread so that lookups on different threads do not see each
                // other's in-progress tokens.
                Map<Token<?>, JsonRuntimeAdapter<?>> building = getPlaceholders().get();
                boolean clear = false;
                if (building == null) {
                        building = new HashMap<Token<?>, JsonRuntimeAdapter<?>>();
                        getPlaceholders().set(building);
                        // clear marks this call as the outermost one on the thread. Only that call
                        // removes the ThreadLocal afterwards, so nested calls share one map and
                        // none stays attached to the thread once the outer call returns.
                        clear = true;
                }
                JsonRuntimeAdapter<T> pending = (JsonRuntimeAdapter<T>) building.get(token);
                // A token already being resolved on this thread returns its placeholder, so a
                // nested request for the same token does not start another build.
                if (pending != null) {
                        return pending;
                }
                try {

                        JsonRuntimeAdapter<T> placeholder = new JsonRuntimeAdapter<T>();
                        // Put in place before resolving, so that any nested getAdapter for this
                        // token made while building gets the placeholder.
                        building.put(token, placeholder);
                        JsonAdapter<T> ref = (JsonAdapter<T>) getRegistered().get(token);
                        if (ref != null) {
                                getCache().put(token, ref);
                                return ref;
                        }

                        // No lock is held here, so two threads that miss the cache at once may
                        // each build an adapter; the later put replaces the earlier one in the
                        // cache.
                        ref = buildAdapter((Token<T>) token);
                        if (ref == null) {
                                throw new JsonException("Type cannot handle. {Hint: ErrorCode: 106}");
                        }

                        getCache().put(token, ref);
                        return ref;
                } finally {
                        // Runs on success and on exception, so a failed build leaves no
                        // placeholder behind for this token.
                        building.remove(token);
                        if (clear) {
                                getPlaceholders().remove();
                        }
                }
        }

        /**
         * The checks run in this order, so a token that passes more than one test takes the first
         * branch. Anything that is not an array, collection, map or enum is handled as a plain
         * object graph.
         */
        private <T> JsonAdapter<T> buildAdapter(Token<T> token) {
                if (token.isArray()) {
                        return new JsonArrayAdapter(this, token);
                } else if (token.isCollection()) {
                        return new JsonCollectionAdapter(this, token);
                } else if (token.isMap()) {
                        return new JsonMapAdapter(this, token);
                } else if (token.isEnum()) {
                        return (JsonAdapter<T>) getEnumAdapterFactory().call(this, token);
                } else {
                        return (JsonAdapter<T>) getGraphAdapterFactory().call(this, token);
                }
        }

        /**
         * Serialize a Java object from Model class.
         * <br>
         * <br>
         *
         * The instance class needs to have correct reflection support so that
         * Json can serialize it correctly.
         *
         * @param <T> type of instance
         * @param instance the instance to serialize
         * @return serialized input.
         */
        public <T> JsonObject toJson(T instance) {
                // A null instance yields an empty object rather than null.
                if (instance == null) {
                        return new JsonObject();
                }
                // The adapter comes straight from the graph factory for the runtime class, not
                // from getAdapter, so registered adapters and the cache are not consulted for the
                // top-level object itself.
                Token<T> token = new Token<T>(instance.getClass());
                JsonAdapterFactory factory = getGraphAdapterFactory();
                JsonAdapter<T> adapter = factory.call(this, token);
                JsonBuffer buffer = new JsonBuffer();
                adapter.write(buffer, instance);

                // The buffer's text is parsed again into a JsonObject before it is returned.
                return new JsonObject(buffer.toString());
        }

        /**
         * Serialize a Java object from Model class.
         * <br>
         * <br>
         *
         * The instance class needs to have correct reflection support so that
         * Json can serialize it correctly.
         *
         * @param <T> type of instance
         * @param instance the instance to serialize
         * @param token reflection object which gives instance to java object
         * model
         * @return serialized input.
         */
        public <T> String toJson(T instance, Token<T> token) {
                // Null yields an empty string here, unlike the single-argument form, which yields
                // an empty object.
                if (instance == null) {
                        return "";
                }
                // The caller's token goes to the graph in place of one built from
                // instance.getClass(), and the result is the raw buffer text, not a reparsed
                // JsonObject.
                JsonAdapterFactory factory = getGraphAdapterFactory();
                JsonAdapter<T> adapter = factory.call(this, token);
                JsonBuffer buffer = new JsonBuffer();
                adapter.write(buffer, instance);

                return buffer.toString();
        }

        /**
         * Serialize a Java object from Model class. However JsonObject returns in
         * String based and can set indent value.
         * <br>
         * <br>
         *
         * The instance class needs to have correct reflection support so that
         * Json can serialize it correctly.
         *
         * <br>
         * <br>
         *
         * @param <R> type of instance
         * @param instance the instance to serialize
         * @param indent the value which indicates indentation
         * @return serialized input.
         */
        public <R> String toJson(R instance, int indent) {
                // Goes through the JsonObject form, so a null instance prints as an empty object
                // at the given indent.
                return toJson(instance).toString(indent);
        }

        /**
         * Null or blank text returns null. Text that does not parse as a JSON object throws
         * JsonException code 105, so a top-level array is rejected.
         */
        public <R> R fromJson(String json, Token<R> token) {
                if (Strings.nullOrBlank(json)) {
                        return null;
                }
                // isJsonObject parses the text once, and the JsonObject made for the stream below
                // parses it again.
                if (!isJsonObject(json)) {
                        throw new JsonException("Given String is not Acceptable JSON. {Hint: ErrorCode:105}");
                }
                JsonAdapterFactory factory = getGraphAdapterFactory();
                // As in toJson, the graph factory is called directly, so the registered table is
                // not consulted for the top-level type.
                JsonAdapter<R> adapter = factory.call(this, token);
                JsonStream stream = new JsonStream(new JsonObject(json));

                return adapter.read(stream);
        }

        public <T> T fromJson(JsonObject jsonObject, Token<T> token) {
                // Round-trips through text, so the object is serialized and parsed again; a null
                // jsonObject throws NullPointerException at toString.
                return fromJson(jsonObject.toString(), token);
        }

        private Map<Token<?>, JsonAdapter<?>> getRegistered() {
                return registered;
        }

        private Map<Token<?>, JsonAdapter<?>> getCache() {
                return cache;
        }

        /**
         * Gets a copy of JsonPolicy
         *
         * @return copy of JsonPolicy
         */
        public JsonPolicy getPolicy() {
                // Returns a new JsonPolicy built from the held one, so callers cannot reach the
                // instance the adapters read.
                return new JsonPolicy(policy);
        }

        private ThreadLocal<Map<Token<?>, JsonRuntimeAdapter<?>>> getPlaceholders() {
                return placeholders;
        }

        /**
         * Determines whether the String value is JSON.
         *
         * @param json the given String representation of JSON as the form
         * JsonObject or JsonArray
         * @return true if the value parses as JsonObject or JsonArray
         */
        public static boolean isJson(String json) {
                // Only JsonException leads to the array attempt, and any other exception from
                // parsing propagates, whereas isJsonObject and isJsonArray catch every Exception.
                try {
                        new JsonObject(json);
                } catch (JsonException ex) {
                        try {
                                new JsonArray(json);
                        } catch (JsonException ex2) {
                                return false;
                        }
                }

                return true;
        }

        /**
         * Determines whether the String value is JSON.
         *
         * @param json the given String representation of JsonObject
         * @return true if the value parses as JsonObject
         */
        public static boolean isJsonObject(String json) {
                try {
                        new JsonObject(json);
                        return true;
                } catch (Exception ex) {
                }
                return false;
        }

        /**
         * Determines whether the String value is JsonArray false if otherwise.
         *
         * @param jsonArray the String value
         * @return true if the value parses as JsonArray
         */
        public static boolean isJsonArray(String jsonArray) {
                try {
                        new JsonArray(jsonArray);
                        return true;
                } catch (Exception ex) {
                }
                return false;
        }

        /**
         * Hands a deserializer only this Json, through which it can call getAdapter for nested
         * values.
         */
        static class JsonRuntimeDeserializerContext<T> implements JsonDeserializerContext<T> {

                private final Json json;

                public JsonRuntimeDeserializerContext(Json json) {
                        this.json = json;
                }

                public Json getJson() {
                        return json;
                }
        }

        /**
         * Carries the value being serialized along with this Json; a serializer gets that value
         * from getTarget, since its write method takes no object argument.
         */
        static class JsonRuntimeSerializerContext<T> implements JsonSerializerContext<T> {

                private final Json json;
                private final T target;

                public JsonRuntimeSerializerContext(Json json, T target) {
                        this.json = json;
                        this.target = target;
                }

                public Json getJson() {
                        return json;
                }

                public T getTarget() {
                        return target;
                }
        }

        /**
         * Forwards to the wrapped deserializer. The constructor accepts null, and that only fails,
         * with code 104, when read is called.
         */
        static class JsonRuntimeDeserializer<T> extends JsonDeserializer<T> {

                private final JsonDeserializer<T> runtimeDeserializer;

                public JsonRuntimeDeserializer(JsonDeserializer<T> deserializer) {
                        this.runtimeDeserializer = deserializer;
                }

                public T read(JsonStream stream, JsonDeserializerContext<T> context) {
                        if (runtimeDeserializer == null) {
                                throw new JsonException("JsonRuntimeDeserializer doesn't have any JsonDeserializer to proceed. {Hint: ErrorCode:104}");
                        }
                        return runtimeDeserializer.read(stream, context);
                }
        }

        /**
         * Forwards to the wrapped serializer. A null one fails with code 103 only when write is
         * called.
         */
        static class JsonRuntimeSerializer<T> extends JsonSerializer<T> {

                private final JsonSerializer<T> runtimeSerializer;

                public JsonRuntimeSerializer(JsonSerializer<T> serializer) {
                        this.runtimeSerializer = serializer;
                }

                public void write(JsonBuffer buffer, JsonSerializerContext<T> context) {
                        if (runtimeSerializer == null) {
                                throw new JsonException("JsonRuntimeSerializer doesn't have any JsonSerializer to proceed. {Hint: ErrorCode:103}");
                        }
                        runtimeSerializer.write(buffer, context);
                }
        }

        /**
         * Delegate that starts empty: getAdapter puts one in the per-thread map as a placeholder.
         * Until setRuntimeAdapter supplies an adapter, write and read throw with codes 101 and
         * 102.
         */
        static class JsonRuntimeAdapter<T> extends JsonAdapter<T> {

                /**
                 * Not final, because it is set after construction through setRuntimeAdapter.
                 */
                private JsonAdapter<T> runtimeAdapter;

                public void setRuntimeAdapter(JsonAdapter<T> runtimeAdapter) {
                        this.runtimeAdapter = runtimeAdapter;
                }

                public void write(JsonBuffer buffer, T object) {
                        if (runtimeAdapter == null) {
                                throw new JsonException("JsonRuntimeAdapter doesn't have any JsonAdapter to proceed. {Hint: ErrorCode:101}");
                        }
                        runtimeAdapter.write(buffer, object);
                }

                public T read(JsonStream stream) {
                        if (runtimeAdapter == null) {
                                throw new JsonException("JsonRuntimeAdapter doesn't have any JsonAdapter to proceed. {Hint: ErrorCode:102}");
                        }
                        return runtimeAdapter.read(stream);
                }
        }

}
