package tr.com.torvato.json;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

import tr.com.torvato.core.Objects;

/**
 * Json nesnesi üzerinde ayarları özelleştirmek ve ayarlı nesneyi üretmek için kullanılan sınıftır.
 */
public final class JsonBuilder {

    /**
     * Json nesnesi üzerinde tüm ayarların saklandığı politikadır.
     */
    private JsonPolicy policy;

    /**
     * Json nesnesini üretir ve yapıcısına oluşturmuş olduğumuz Json nesnesinin politikasını parametre olarak yollar.
     *
     * @return üretilen Json nesnesi döndürülür.
     */
    public Json toJson() {
        // Every Json built here receives the single policy instance held by this builder.
        return new Json(getPolicy());
    }

    /**
     * Json nesnesi üzerinde nesneyi üretirken Alanların null değer alıp almama politikasını aktifleştiren metottur.
     *
     * @return inşa edici döndürülür.
     */
    public JsonBuilder enableNullSerialization() {
        getPolicy().setNullSerialization(true);
        return this;
    }

    /**
     * Json nesnesi üzerinde nesneyi üretirken Alanların null değer almama politikasını aktifleştiren metottur.
     *
     * @return inşa edici döndürülür.
     */
    public JsonBuilder disableNullSerialization() {
        getPolicy().setNullSerialization(false);
        return this;
    }

    public JsonBuilder enableNullDeserialization() {
        getPolicy().setNullDeserialization(Boolean.TRUE);
        return this;
    }

    public JsonBuilder disableNullDeserialization() {
        getPolicy().setNullDeserialization(Boolean.FALSE);
        return this;
    }

    //Alanların isimlendirme politikaları

    /**
     * Json nesnesi üzerinde Alan isimlendirme politikasını ayarlamamızı sağlayan metottur.
     *
     * @param keyNamingPolicy anahtar isimlendirme politikası
     * @return inşa edici döndürülür.
     */
    public JsonBuilder setKeyNamingPolicy(final JsonPolicy.KeyNamingPolicy keyNamingPolicy) {
        getPolicy().setNamingPolicy(keyNamingPolicy);
        return this;
    }

    /**
     * Tarih biçimini ayarlayan metottur.
     *
     * @param dateFormat tarih biçimi
     * @return inşa edici döndürülür.
     */
    public JsonBuilder setDateFormat(final String dateFormat) {
        getPolicy().setDateFormat(dateFormat);
        return this;
    }

    //Enum Serialization
    public JsonBuilder enableEnumSerialization() {
        getPolicy().setEnumSerialization(Boolean.TRUE);
        return this;
    }

    public JsonBuilder disableEnumSerialization() {
        getPolicy().setEnumSerialization(Boolean.FALSE);
        return this;
    }

    //Enum Deserialization
    public JsonBuilder enableEnumDeserialization() {
        getPolicy().setEnumDeserialization(Boolean.TRUE);
        return this;
    }

    public JsonBuilder disableEnumDeserialization(final Boolean enumDeserialization) {
        getPolicy().setEnumDeserialization(Boolean.FALSE);
        return this;
    }
    //Super Class Serialization

    /**
     * Json nesnesi üzerinde Hem sınıfı hem de de bulunduğu sınıfların alanlarının serilizelanacağını ayarlayan metottur,
     * Hem Sınıfın kendi alanları hemde bulunduğu sınıfların alanları Json ağacına eklenir.
     *
     * @return inşa edici döndürülür.
     */
    public JsonBuilder enableSuperClassSerialization() {
        getPolicy().setSuperClassSerialization(Boolean.TRUE);
        return this;
    }

    /**
     * Json nesnesi üzerinde Yalnızca sınıf alanlarının serilizelanacağını ayarlayan metottur,
     * Sınıfın bulunduğu üst sınıfın alanları Json ağacına eklenmez.
     *
     * @return inşa edici döndürülür.
     */
    public JsonBuilder disableSuperClassSerialization() {
        getPolicy().setSuperClassSerialization(Boolean.FALSE);
        return this;
    }

    /**
     * Json nesnesi üzerinde Hem sınıfı hem de de bulunduğu sınıfların alanlarının dezilizelanacağını ayarlayan metottur,
     * Hem Sınıfın kendi alanları hemde bulunduğu sınıfların alanları Json ağacına dahil edilir.
     *
     * @return inşa edici döndürülür.
     */
    public JsonBuilder enableSuperClassDeserialization() {
        getPolicy().setSuperClassDeserialization(Boolean.TRUE);
        return this;
    }

    /**
     * Json nesnesi üzerinde Yalnızca sınıf alanlarının dezilizelanacağını ayarlayan metottur,
     * Sınıfın bulunduğu üst sınıfların alanları Json ağacına dahil edilmez.
     *
     * @return inşa edici döndürülür.
     */
    public JsonBuilder disableSuperClassDeserialization() {
        getPolicy().setSuperClassDeserialization(Boolean.FALSE);
        return this;
    }


    //Ignored Fields
    public JsonBuilder ignore(final Type ignoreType) {
        // Adds to the set the policy holds now; a later registerIgnoredTypes replaces that set and
        // drops types added here.
        getPolicy().getIgnoredTypes().add(ignoreType);
        return this;
    }

    public JsonBuilder registerIgnoredTypes(final Set<Type> ignoreClass) {
        // Replaces the whole ignored-type set rather than merging into it.
        getPolicy().setIgnoredTypes(ignoreClass);
        return this;
    }

    public JsonBuilder ignore(final String ignoreField) {
        // Field names added here are excluded in both writing and reading, unless the field has
        // annotations or a registered serializer or deserializer.
        getPolicy().getIgnoredFields().add(ignoreField);
        return this;
    }

    /**
     * With checking off, field selection never consults the allowed-modifier sets; ignore lists,
     * enum switches and annotations still apply.
     */
    public JsonBuilder disableFieldModifierChecking() {
        getPolicy().setIgnoreFieldModifiers(Boolean.TRUE);
        return this;
    }

    public JsonBuilder enableFieldModifierChecking() {
        getPolicy().setIgnoreFieldModifiers(Boolean.FALSE);
        return this;
    }

    public JsonBuilder registerIgnoredFields(final Set<String> ignoredFields) {
        getPolicy().setIgnoredFields(ignoredFields);
        return this;
    }

    public <R> JsonBuilder registerAdapter(final Type type, final JsonAdapter<R> adapter) {
        // Keyed by Type; registering the same type again replaces the earlier adapter.
        getPolicy().getAdapters().put(type, adapter);
        return this;
    }


    public <R> JsonBuilder setAdapters(final Map<Type, JsonAdapter<?>> adapters) {
        getPolicy().setAdapters(adapters);
        return this;
    }


    public <R> JsonBuilder registerSerializer(final String field, final JsonSerializer<R> serializer) {
        // A serializer registered under a field name makes that field written even when it is in
        // the ignore lists or has a modifier that is not allowed.
        getPolicy().getSerializers().put(field, serializer);
        return this;
    }

    public <R> JsonBuilder registerSerializer(final Type type, final JsonSerializer<R> serializer) {
        // Type keys share the map with field-name keys; a match on the field's declared class also
        // forces the field to be written.
        getPolicy().getSerializers().put(type, serializer);
        return this;
    }

    public <R> JsonBuilder registerDeserializer(final String field, final JsonDeserializer<R> deserializer) {
        // A deserializer registered under a field name makes that field read even when ignore
        // lists or modifier rules would exclude it.
        getPolicy().getDeserializers().put(field, deserializer);
        return this;
    }

    public <R> JsonBuilder registerDeserializer(final Type type, final JsonDeserializer<R> deserializer) {
        getPolicy().getDeserializers().put(type, deserializer);
        return this;
    }

    public JsonBuilder setSerializers(final Map<Object, JsonSerializer<?>> codecs) {
        // Replaces both name-keyed and type-keyed serializers at once.
        getPolicy().setSerializer(codecs);
        return this;
    }

    public JsonBuilder setDeserializers(final Map<Object, JsonDeserializer<?>> codecs) {
        getPolicy().setDeserializers(codecs);
        return this;
    }

    /**
     * Same effect as setKeyNamingPolicy; whichever is called last wins.
     */
    public JsonBuilder registerKeyNamingPolicy(final JsonPolicy.KeyNamingPolicy conventionPolicy) {
        getPolicy().setNamingPolicy(conventionPolicy);
        return this;
    }

    public JsonBuilder registerAllowedFieldModifier(final Integer modifier) {
        // Each entry must equal a field's whole modifiers value. If the values are
        // java.lang.reflect.Modifier bits, private final is one entry of 2 | 16 = 18, not two
        // entries.
        getPolicy().getAllowedFieldModifiers().add(modifier);
        return this;
    }

    public JsonBuilder registerAllowedFieldModifiers(final Set<Integer> mods) {
        getPolicy().setAllowedFieldModifiers(mods);
        return this;
    }

    public JsonBuilder registerAllowedSubClassFieldModifier(final Integer modifier) {
        // Used instead of the main set for fields of superclasses reached while walking the
        // hierarchy.
        getPolicy().getAllowedSubClassFieldModifiers().add(modifier);
        return this;
    }

    public JsonBuilder registerAllowedSubClassFieldModifiers(final Set<Integer> mods) {
        getPolicy().setAllowedSubClassFieldModifiers(mods);
        return this;
    }

    /**
     * Json nesnesi üzerinde kaydetmiş olduğumuz ayarların saklandığı Json Politikası. İlk çağrıda oluşturulur.
     *
     * @return Json Politikasını döndürür.
     */
    public JsonPolicy getPolicy() {
        // Created on first use, so every setter works on a builder that has no policy yet.
        if (Objects.isNull(policy)) {
            policy = new JsonPolicy();
        }
        return policy;
    }

}
