/*
 * Builds canonical connectivity models from lists of DataWeave module names with
 * CanonicalConnectivityModelLoaderImpl and checks what the loader collects. Operations, connection
 * providers and the test connection each carry a model reference of the form module name, "::" and
 * element name. An unknown module makes load throw. A paginated operation and a trigger are read
 * from a second module. Each test creates its own loader.
 */
package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.loader.impl.CanonicalConnectivityModelLoaderImpl;
import com.garletia.connectivity.linkweave.api.model.CanonicalConnectivityModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

public class CanonicalConnectivityModelLoaderTest {

    @Test
    public void loadingTest() {
        CanonicalConnectivityModelLoader ccmLoader = new CanonicalConnectivityModelLoaderImpl();
        // Five modules are loaded together; the elements asserted below come from Operations,
        // Connections and TestConnection.
        CanonicalConnectivityModel ccm = ccmLoader.load(List.of("ccm::jira::Types", "ccm::jira::Operations", "ccm::jira::OperationTypes",
                "ccm::jira::TestConnection", "ccm::jira::Connections"));

        Assertions.assertEquals(ccm.getOperations().size(), 2);

        // Operations keep an order: setBanner is at index 0 and getBanner at index 1, so the
        // checks depend on list order.
        Assertions.assertTrue(ccm.getOperations().get(0).getModelReference().isPresent());
        Assertions.assertEquals(ccm.getOperations().get(0).getModelReference().get(), "ccm::jira::Operations::setBanner");

        Assertions.assertTrue(ccm.getOperations().get(1).getModelReference().isPresent());
        Assertions.assertEquals(ccm.getOperations().get(1).getModelReference().get(), "ccm::jira::Operations::getBanner");

        Assertions.assertEquals(ccm.getConnectionProviders().size(), 2);

        // Providers are ordered too: OAuth2 comes first and basicAuth second.
        Assertions.assertTrue(ccm.getConnectionProviders().get(0).getModelReference().isPresent());
        Assertions.assertEquals(ccm.getConnectionProviders().get(0).getModelReference().get(), "ccm::jira::Connections::OAuth2");

        Assertions.assertTrue(ccm.getConnectionProviders().get(1).getModelReference().isPresent());
        Assertions.assertEquals(ccm.getConnectionProviders().get(1).getModelReference().get(), "ccm::jira::Connections::basicAuth");

        // getTestConnection returns an Optional, which is checked for null and then for presence.
        Assertions.assertNotNull(ccm.getTestConnection());
        Assertions.assertTrue(ccm.getTestConnection().isPresent());
        Assertions.assertTrue(ccm.getTestConnection().get().getModelReference().isPresent());
        Assertions.assertEquals(ccm.getTestConnection().get().getModelReference().get(), "ccm::jira::TestConnection::test");
    }

    @Test
    public void testLoadingInvalidModule() {
        CanonicalConnectivityModelLoader ccmLoader = new CanonicalConnectivityModelLoaderImpl();
        // Any RuntimeException subtype satisfies this check, so the exact failure type is not
        // fixed.
        Assertions.assertThrows(RuntimeException.class, () -> ccmLoader.load(List.of("some::wrong::Module")));
    }

    @Test
    public void loadPaginatedOperation() {
        CanonicalConnectivityModelLoader ccmLoader = new CanonicalConnectivityModelLoaderImpl();
        CanonicalConnectivityModel ccm = ccmLoader.load(List.of("referenceProcessor::Module"));
        // getOperation looks up an operation by name in the loaded model.
        OperationModel getAccountsOperation = ccm.getOperation("getAccounts");

        Assertions.assertTrue(getAccountsOperation.isPaginated());
        // A paginated operation's output data type is an array.
        DWType outputType = getAccountsOperation.getOutputType().getDataType();
        Assertions.assertTrue(outputType instanceof ArrayType);
        // The array's element type may be a reference type, so it is resolved before checking that
        // it is an object type.
        Assertions.assertTrue(TypeUtils.resolveReferenceType(((ArrayType) outputType).arrayOf()) instanceof ObjectType);
    }

    
    @Test
    public void loadTrigger() {
        CanonicalConnectivityModelLoader ccmLoader = new CanonicalConnectivityModelLoaderImpl();
        CanonicalConnectivityModel ccm = ccmLoader.load(List.of("referenceProcessor::Module"));

        List<TriggerModel> triggers = ccm.getTriggers();
        // The module defines exactly one trigger, named getUsersTrigger.
        Assertions.assertEquals(1, triggers.size());
        
        Assertions.assertEquals(triggers.get(0).getName(), "getUsersTrigger");
    }
}
