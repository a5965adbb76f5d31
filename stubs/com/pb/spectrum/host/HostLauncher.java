package com.pb.spectrum.host;

import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProvider;

import java.io.IOException;
import java.util.Properties;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Stand-in for the host platform: loads the host's context and the module's wiring, starts the
 * engine, and stops it when standard input closes or the process is stopped.
 */
public class HostLauncher {

    public static void main(String[] args) throws IOException {
        ClassPathXmlApplicationContext host = new ClassPathXmlApplicationContext("host-context.xml");
        ClassPathXmlApplicationContext module = new ClassPathXmlApplicationContext(new String[]{"dvprovider-context.xml"}, host);
        DataVirtualizationProvider provider = module.getBean("DataVirtualizationProvider", DataVirtualizationProvider.class);
        provider.startDVServer();
        Runtime.getRuntime().addShutdownHook(new Thread(provider::stopDVServer));
        Properties settings = host.getBean("hostProperties", Properties.class);
        System.out.println("Data virtualization engine ready: JDBC port " + settings.getProperty("spectrum.metadata.jdbc.port")
                + ", ODBC port " + settings.getProperty("spectrum.metadata.odbc.port"));
        while (System.in.read() != -1) {
            // runs until standard input closes
        }
        provider.stopDVServer();
        module.close();
        host.close();
    }
}
