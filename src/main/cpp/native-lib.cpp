// JNI library "native-lib" of com.ixnoza.onyxproxy.
// Settings come from Java system properties and are read once by mApplication.init().
#include <jni.h>
#include <cstdarg>
#include <string>

namespace {

std::string gGistEndpoint;
std::string gRealmAppId;
std::string gRealmBaseUrl;
std::string gRealmApiKey;
std::string gRealmService;
std::string gRealmDatabase;
std::string gRealmCollection;

struct Setting {
    const char *name;
    std::string *value;
};

const Setting kSettings[] = {
        {"onyxproxy.gist.endpoint",    &gGistEndpoint},
        {"onyxproxy.realm.appId",      &gRealmAppId},
        {"onyxproxy.realm.baseUrl",    &gRealmBaseUrl},
        {"onyxproxy.realm.apiKey",     &gRealmApiKey},
        {"onyxproxy.realm.service",    &gRealmService},
        {"onyxproxy.realm.database",   &gRealmDatabase},
        {"onyxproxy.realm.collection", &gRealmCollection},
};

void throwIllegalState(JNIEnv *env, const std::string &message) {
    jclass cls = env->FindClass("java/lang/IllegalStateException");
    if (cls != nullptr) {
        env->ThrowNew(cls, message.c_str());
    }
}

// Calls an instance method returning an object; nullptr when the method is missing or throws.
jobject callObject(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
    jclass cls = env->GetObjectClass(obj);
    jmethodID mid = env->GetMethodID(cls, name, sig);
    env->DeleteLocalRef(cls);
    if (mid == nullptr) {
        return nullptr;
    }
    va_list args;
    va_start(args, sig);
    jobject result = env->CallObjectMethodV(obj, mid, args);
    va_end(args);
    return env->ExceptionCheck() ? nullptr : result;
}

// Reads a system property; false when it is absent or an exception is pending.
bool readProperty(JNIEnv *env, jclass system, jmethodID getProperty, const char *name, std::string &out) {
    jstring key = env->NewStringUTF(name);
    if (key == nullptr) {
        return false;
    }
    auto value = static_cast<jstring>(env->CallStaticObjectMethod(system, getProperty, key));
    env->DeleteLocalRef(key);
    if (env->ExceptionCheck() || value == nullptr) {
        return false;
    }
    const char *chars = env->GetStringUTFChars(value, nullptr);
    if (chars == nullptr) {
        env->DeleteLocalRef(value);
        return false;
    }
    out = chars;
    env->ReleaseStringUTFChars(value, chars);
    env->DeleteLocalRef(value);
    return true;
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL
Java_com_ixnoza_onyxproxy_mApplication_init(JNIEnv *env, jobject /* this */) {
    jclass system = env->FindClass("java/lang/System");
    if (system == nullptr) {
        return;
    }
    jmethodID getProperty = env->GetStaticMethodID(system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    if (getProperty == nullptr) {
        return;
    }
    for (const Setting &setting : kSettings) {
        if (!readProperty(env, system, getProperty, setting.name, *setting.value)) {
            if (!env->ExceptionCheck()) {
                throwIllegalState(env, std::string("missing setting ") + setting.name);
            }
            return;
        }
    }
}

JNIEXPORT void JNICALL
Java_com_ixnoza_onyxproxy_Views_FragmentActivity_processFragment(JNIEnv *env, jobject /* this */, jobject activity) {
    jobject fm = callObject(env, activity, "getSupportFragmentManager", "()Landroidx/fragment/app/FragmentManager;");
    if (fm == nullptr) {
        return;
    }
    jclass ids = env->FindClass("com/ixnoza/onyxproxy/R$id");
    if (ids == nullptr) {
        return;
    }
    jfieldID field = env->GetStaticFieldID(ids, "fragment_container", "I");
    if (field == nullptr) {
        return;
    }
    jint id = env->GetStaticIntField(ids, field);

    jclass fmClass = env->GetObjectClass(fm);
    jmethodID findFragmentById = env->GetMethodID(fmClass, "findFragmentById", "(I)Landroidx/fragment/app/Fragment;");
    env->DeleteLocalRef(fmClass);
    if (findFragmentById == nullptr) {
        return;
    }
    jobject existing = env->CallObjectMethod(fm, findFragmentById, id);
    if (env->ExceptionCheck() || existing != nullptr) {
        return;
    }

    jobject fragment = callObject(env, activity, "createFragment", "()Landroidx/fragment/app/Fragment;");
    if (env->ExceptionCheck()) {
        return;
    }
    jobject transaction = callObject(env, fm, "beginTransaction", "()Landroidx/fragment/app/FragmentTransaction;");
    if (transaction == nullptr) {
        return;
    }
    jclass txClass = env->GetObjectClass(transaction);
    jmethodID add = env->GetMethodID(txClass, "add", "(ILandroidx/fragment/app/Fragment;)Landroidx/fragment/app/FragmentTransaction;");
    jmethodID commit = env->GetMethodID(txClass, "commit", "()I");
    env->DeleteLocalRef(txClass);
    if (add == nullptr || commit == nullptr) {
        return;
    }
    env->CallObjectMethod(transaction, add, id, fragment);
    if (env->ExceptionCheck()) {
        return;
    }
    env->CallIntMethod(transaction, commit);
}

JNIEXPORT jstring JNICALL
Java_com_ixnoza_onyxproxy_Services_GistDataProvider_getEndpoint(JNIEnv *env, jobject /* this */) {
    std::string endpoint = gGistEndpoint;
    if (endpoint.empty() || endpoint.back() != '/') {
        endpoint += '/';
    }
    return env->NewStringUTF(endpoint.c_str());
}

JNIEXPORT jobject JNICALL
Java_com_ixnoza_onyxproxy_Services_RealmDataProvider_getRealmApp(JNIEnv *env, jobject /* this */, jobject /* context */) {
    jclass builderClass = env->FindClass("io/realm/mongodb/AppConfiguration$Builder");
    if (builderClass == nullptr) {
        return nullptr;
    }
    jmethodID builderInit = env->GetMethodID(builderClass, "<init>", "(Ljava/lang/String;)V");
    if (builderInit == nullptr) {
        return nullptr;
    }
    jstring appId = env->NewStringUTF(gRealmAppId.c_str());
    if (appId == nullptr) {
        return nullptr;
    }
    jobject builder = env->NewObject(builderClass, builderInit, appId);
    env->DeleteLocalRef(builderClass);
    if (builder == nullptr) {
        return nullptr;
    }
    jstring baseUrl = env->NewStringUTF(gRealmBaseUrl.c_str());
    if (baseUrl == nullptr) {
        return nullptr;
    }
    builder = callObject(env, builder, "baseUrl", "(Ljava/lang/String;)Lio/realm/mongodb/AppConfiguration$Builder;", baseUrl);
    if (builder == nullptr) {
        return nullptr;
    }
    jobject configuration = callObject(env, builder, "build", "()Lio/realm/mongodb/AppConfiguration;");
    if (configuration == nullptr) {
        return nullptr;
    }
    jclass appClass = env->FindClass("io/realm/mongodb/App");
    if (appClass == nullptr) {
        return nullptr;
    }
    jmethodID appInit = env->GetMethodID(appClass, "<init>", "(Lio/realm/mongodb/AppConfiguration;)V");
    if (appInit == nullptr) {
        return nullptr;
    }
    return env->NewObject(appClass, appInit, configuration);
}

JNIEXPORT jobject JNICALL
Java_com_ixnoza_onyxproxy_Services_RealmDataProvider_getApiKeyCredentials(JNIEnv *env, jobject /* this */, jobject /* context */) {
    jclass credentialsClass = env->FindClass("io/realm/mongodb/Credentials");
    if (credentialsClass == nullptr) {
        return nullptr;
    }
    jmethodID apiKey = env->GetStaticMethodID(credentialsClass, "apiKey", "(Ljava/lang/String;)Lio/realm/mongodb/Credentials;");
    if (apiKey == nullptr) {
        return nullptr;
    }
    jstring key = env->NewStringUTF(gRealmApiKey.c_str());
    if (key == nullptr) {
        return nullptr;
    }
    jobject credentials = env->CallStaticObjectMethod(credentialsClass, apiKey, key);
    return env->ExceptionCheck() ? nullptr : credentials;
}

JNIEXPORT jobject JNICALL
Java_com_ixnoza_onyxproxy_Services_RealmDataProvider_getCollection(JNIEnv *env, jobject /* this */, jobject /* context */, jobject user) {
    if (user == nullptr) {
        throwIllegalState(env, "no logged-in user");
        return nullptr;
    }
    jstring service = env->NewStringUTF(gRealmService.c_str());
    if (service == nullptr) {
        return nullptr;
    }
    jobject client = callObject(env, user, "getMongoClient", "(Ljava/lang/String;)Lio/realm/mongodb/mongo/MongoClient;", service);
    if (client == nullptr) {
        return nullptr;
    }
    jstring database = env->NewStringUTF(gRealmDatabase.c_str());
    if (database == nullptr) {
        return nullptr;
    }
    jobject db = callObject(env, client, "getDatabase", "(Ljava/lang/String;)Lio/realm/mongodb/mongo/MongoDatabase;", database);
    if (db == nullptr) {
        return nullptr;
    }
    jstring collection = env->NewStringUTF(gRealmCollection.c_str());
    if (collection == nullptr) {
        return nullptr;
    }
    return callObject(env, db, "getCollection", "(Ljava/lang/String;)Lio/realm/mongodb/mongo/MongoCollection;", collection);
}

}  // extern "C"
